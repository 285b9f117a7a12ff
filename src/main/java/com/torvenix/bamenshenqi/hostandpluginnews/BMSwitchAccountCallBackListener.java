package com.torvenix.bamenshenqi.hostandpluginnews;

/**
 * An account switch made in the plugin.
 */
public interface BMSwitchAccountCallBackListener {
    void onSwitchAccountSuccess(String code);

    void onSwitchAccountFailed(String message);

    void onSwitchAccountCancel();
}
