/*
 * Part of the stand-in for the dynamic-load framework (outside code, not rebuilt): the activity,
 * declared in the app's manifest, in which a plugin screen runs.
 */
package com.torvenix.dynamicload.internal;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class DLProxyActivity extends Activity {
    public DLPlugin plugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DLPluginManager manager = DLPluginManager.getInstance(this);
        setRequestedOrientation(manager.orientation);
        String className = getIntent().getStringExtra(DLPluginManager.EXTRA_CLASS);
        try {
            DLPluginPackage pkg = manager.getPackage(getIntent().getStringExtra(DLPluginManager.EXTRA_PACKAGE));
            plugin = (DLPlugin) pkg.classLoader.loadClass(className).newInstance();
        } catch (Exception e) {
            Log.e("DLProxyActivity", "plugin screen unavailable: " + className, e);
            finish();
            return;
        }
        plugin.onCreate(this, getIntent().getExtras());
    }

    @Override
    public void onBackPressed() {
        if (plugin != null) {
            plugin.onBackPressed();
        }
        super.onBackPressed();
    }
}
