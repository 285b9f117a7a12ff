/*
 * Stand-in for the dynamic-load framework (outside code, not rebuilt): it loads a plugin apk's
 * classes from the apk file and runs the plugin's screens in DLProxyActivity.
 */
package com.torvenix.dynamicload.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;

public class DLPluginManager {
    public static final String EXTRA_PACKAGE = "dl.package";
    public static final String EXTRA_CLASS = "dl.class";
    public static final int START_RESULT_SUCCESS = 0;
    public static final int START_RESULT_NO_PKG = 1;
    public static final int START_RESULT_NO_CLASS = 2;

    public static DLPluginManager instance;
    public final Context context;
    public final HashMap<String, DLPluginPackage> packages = new HashMap<>();
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public DLPluginManager(Context context) {
        this.context = context;
    }

    public static synchronized DLPluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLPluginManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns null when the file is no apk with a package.
     */
    public DLPluginPackage loadApk(String path) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null) {
            return null;
        }
        try {
            // The DL framework loads a plugin through a DexClassLoader and also builds the
            // plugin's Resources; this stub only wraps the apk file in a URLClassLoader and builds
            // no Resources.
            ClassLoader loader = new URLClassLoader(new URL[]{new File(path).toURI().toURL()}, context.getClassLoader());
            DLPluginPackage pkg = new DLPluginPackage(info.packageName, path, loader);
            packages.put(info.packageName, pkg);
            return pkg;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public void removeLoadApk() {
        packages.clear();
    }

    public DLPluginPackage getPackage(String packageName) {
        return packages.get(packageName);
    }

    public int startPluginActivity(Context context, DLIntent dlIntent) {
        DLPluginPackage pkg = getPackage(dlIntent.pluginPackage);
        if (pkg == null) {
            return START_RESULT_NO_PKG;
        }
        try {
            if (!DLPlugin.class.isAssignableFrom(pkg.classLoader.loadClass(dlIntent.pluginClass))) {
                // DL reports a class that is not a plugin as START_RESULT_TYPE_ERROR; this stub
                // gives START_RESULT_NO_CLASS for it.
                return START_RESULT_NO_CLASS;
            }
        } catch (ClassNotFoundException e) {
            return START_RESULT_NO_CLASS;
        }
        Intent intent = new Intent(dlIntent);
        intent.setClass(context, DLProxyActivity.class);
        intent.putExtra(EXTRA_PACKAGE, dlIntent.pluginPackage);
        intent.putExtra(EXTRA_CLASS, dlIntent.pluginClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return START_RESULT_SUCCESS;
    }

    /**
     * true: the plugin's screens run in portrait, false: in landscape.
     */
    public void setVer(boolean ver) {
        orientation = ver ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
}
