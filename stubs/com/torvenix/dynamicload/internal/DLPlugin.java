/*
 * Part of the stand-in for the dynamic-load framework (outside code, not rebuilt): what a plugin
 * screen implements to run inside DLProxyActivity.
 */
package com.torvenix.dynamicload.internal;

import android.app.Activity;
import android.os.Bundle;

public interface DLPlugin {
    void onCreate(Activity proxy, Bundle extras);

    void onBackPressed();
}
