/*
 * Stand-in for the QuickSDK framework's adapter lookup (outside code, not rebuilt): it creates the
 * channel's IAdapterFactory that the channel config names.
 */
package com.quicksdk.utility;

import com.quicksdk.apiadapter.IAdapterFactory;

public class a {
    public static IAdapterFactory a() {
        String factory = AppConfig.getInstance().getConfigValue("adapter_factory");
        try {
            return (IAdapterFactory) Class.forName(factory).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("no channel adapter factory: " + factory, e);
        }
    }
}
