/*
 * Part of the stand-in for the dynamic-load framework (outside code, not rebuilt): one loaded
 * plugin apk and the class loader of its classes.
 */
package com.torvenix.dynamicload.internal;

public class DLPluginPackage {
    public final String packageName;
    public final String path;
    public final ClassLoader classLoader;

    public DLPluginPackage(String packageName, String path, ClassLoader classLoader) {
        this.packageName = packageName;
        this.path = path;
        this.classLoader = classLoader;
    }
}
