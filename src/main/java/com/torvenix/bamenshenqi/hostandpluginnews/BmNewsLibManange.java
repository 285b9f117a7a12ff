package com.torvenix.bamenshenqi.hostandpluginnews;

/**
 * Holds the host's callback that the plugin tells when its init is done.
 */
public class BmNewsLibManange {
    public static SDKCallBackListener jiaLibListener;

    public static void setJiaLibInIt(SDKCallBackListener listener) {
        jiaLibListener = listener;
    }
}
