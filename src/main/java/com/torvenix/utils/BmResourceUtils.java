package com.torvenix.utils;

import com.torvenix.dynamicload.internal.DLPluginPackage;

public class BmResourceUtils {
    /**
     * A class of the loaded plugin, or null when the plugin is not loaded or lacks it.
     */
    public static Class getClass(DLPluginPackage pluginPackage, String className) {
        if (pluginPackage == null) {
            return null;
        }
        try {
            return pluginPackage.classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
