/*
 * Stand-in for the XXPermissions library (outside code): it asks the system for the permissions
 * and, once the user has answered, tells the listener what the system then grants: hasPermission
 * when all are granted, noPermission with the others.
 */
package com.torvenix.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.torvenix.android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class XXPermissions {
    private final Activity activity;
    private String[] permissions;

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public static boolean isHasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void request(final OnPermission listener) {
        activity.requestPermissions(permissions, 1025);
        // XXPermissions waits for the permission result before it calls the listener; this stub
        // checks on the next main-loop pass instead.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<String> granted = new ArrayList<>();
                List<String> denied = new ArrayList<>();
                for (String permission : permissions) {
                    (isHasPermission(activity, permission) ? granted : denied).add(permission);
                }
                if (denied.isEmpty()) {
                    listener.hasPermission(granted, true);
                } else {
                    // XXPermissions passes true when a permission is denied for good; this stub
                    // always passes false.
                    listener.noPermission(denied, false);
                }
            }
        });
    }
}
