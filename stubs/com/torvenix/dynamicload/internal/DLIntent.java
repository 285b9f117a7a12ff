/*
 * Part of the stand-in for the dynamic-load framework (outside code, not rebuilt): an intent for a
 * class of a loaded plugin.
 */
package com.torvenix.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {
    public final String pluginPackage;
    public final String pluginClass;

    public DLIntent(String pluginPackage, String pluginClass) {
        this.pluginPackage = pluginPackage;
        this.pluginClass = pluginClass;
    }
}
