/*
 * Stand-in for the QuickSDK framework's adapter factory interface (outside code, not rebuilt):
 * each channel implements it.
 */
package com.quicksdk.apiadapter;

public interface IAdapterFactory {
    IActivityAdapter adtActivity();
}
