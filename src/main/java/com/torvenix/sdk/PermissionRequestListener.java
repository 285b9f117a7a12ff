package com.torvenix.sdk;

import android.content.Context;
import android.util.Log;

import com.torvenix.permissions.OnPermission;

import java.util.List;

import joke.plugin.Callback;
import joke.plugin.PluginLoader;

/**
 * The answer to the storage permission request of BMApi.bmLogin280Dialog: either way the login
 * goes on; a refusal is remembered in "host_per_k", so the next login asks no more.
 */
public class PermissionRequestListener implements OnPermission {
    public final BMApi api;
    public final Context context;
    public final BMLoginCallbackListener listener;

    public PermissionRequestListener(BMApi api, Context context, BMLoginCallbackListener listener) {
        this.api = api;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void hasPermission(List<String> granted, boolean isAll) {
        Log.i("com.torvenix.bm", "bmLogin280Dialog 获得权限 " + granted);
        login();
    }

    @Override
    public void noPermission(List<String> denied, boolean quick) {
        Log.i("com.torvenix.bm", "bmLogin280Dialog 拒绝权限 " + denied);
        BMApi.setPermissionFlag(context, "host_per_k", true);
        login();
    }

    private void login() {
        PluginLoader.checkPluginVersion(context, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean loaded) {
                api.bmProxyLogin(context, listener);
            }
        });
        PluginLoader.uploadCachedCrashReport(BMApi.cpGameId);
    }
}
