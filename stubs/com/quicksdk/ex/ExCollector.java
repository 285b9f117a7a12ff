/*
 * Stand-in for the QuickSDK framework's error collector (outside code, not rebuilt): it logs the
 * error with the node where it happened.
 */
package com.quicksdk.ex;

import android.util.Log;

public class ExCollector {
    public static void reportError(Throwable throwable, ExNode node) {
        Log.e("QuickSDK", "error at " + node, throwable);
    }
}
