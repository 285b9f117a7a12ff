/*
 * Stand-in for the QuickSDK framework's error nodes (outside code, not rebuilt).
 */
package com.quicksdk.ex;

public enum ExNode {
    LOGIN, LOGOUT
}
