package com.torvenix.bamenshenqi.hostandpluginnews;

/**
 * Holds the host's pay callback for the plugin; it gets a BaseEntity with status 512.
 */
public class BmNewsManange {
    public static SDKCallBackListener payListener;

    public static void payInit(SDKCallBackListener listener) {
        payListener = listener;
    }
}
