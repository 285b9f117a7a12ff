/*
 * Stand-in for the QuickSDK framework's activity adapter interface (outside code, not rebuilt).
 */
package com.quicksdk.apiadapter;

import android.app.Application;

public interface IActivityAdapter {
    void onApplicationInit(Application application);
}
