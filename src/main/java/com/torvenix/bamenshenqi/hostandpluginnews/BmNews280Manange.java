package com.torvenix.bamenshenqi.hostandpluginnews;

/**
 * Holds the host's login and account-switch callbacks for the plugin; the login callback gets the
 * signed-in user's code.
 */
public class BmNews280Manange {
    public static SDKCallBackListener loginListener;
    public static BMSwitchAccountCallBackListener switchAccountListener;

    public static void logininit(SDKCallBackListener listener) {
        loginListener = listener;
    }

    public static void switchAccountInit(BMSwitchAccountCallBackListener listener) {
        switchAccountListener = listener;
    }
}
