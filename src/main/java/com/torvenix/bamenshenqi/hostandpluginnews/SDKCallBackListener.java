package com.torvenix.bamenshenqi.hostandpluginnews;

/**
 * A result that the loaded plugin hands back to the host.
 */
public interface SDKCallBackListener {
    void onSccueess(Object o);
}
