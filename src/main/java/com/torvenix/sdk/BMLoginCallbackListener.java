package com.torvenix.sdk;

import android.os.Bundle;

public interface BMLoginCallbackListener {
    /**
     * @param bundle holds the user's code under "com.torvenix.sdk.code"
     */
    void onLoginSuccess(Bundle bundle);
}
