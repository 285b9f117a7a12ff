/*
 * The BM plugin stand-in (the sign-in and billing service is not rebuilt; built into
 * assets/pluginpaysdk.apk): the plugin's entry that the host reaches by reflection. It logs what
 * it gets under the tag "BmPlugin".
 */
package com.torvenix.plugin.mvp;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.torvenix.bamenshenqi.hostandpluginnews.BmNewsLibManange;

import java.util.Map;

public class BmPluginInIt {
    public static final String TAG = "BmPlugin";
    /**
     * The account signed in to the plugin; while there is one, its login screen offers a switch.
     */
    public static String user;

    public void init(Context context, int gameId, String content, Map<String, String> params, boolean testServer) {
        Log.i(TAG, "init gameId=" + gameId + " params=" + params + " testServer=" + testServer);
        if (BmNewsLibManange.jiaLibListener != null) {
            BmNewsLibManange.jiaLibListener.onSccueess(gameId);
        }
    }

    public void clearFloat(boolean isCompleteDestroy) {
        Log.i(TAG, "clearFloat isCompleteDestroy=" + isCompleteDestroy);
    }

    public static void reportGameUserInfo(Bundle data) {
        for (String key : data.keySet()) {
            Log.i(TAG, "reportGameUserInfo " + key + "=" + data.get(key));
        }
    }
}
