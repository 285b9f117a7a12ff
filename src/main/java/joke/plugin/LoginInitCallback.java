/*
 * Adapts the plugin's untyped login result to the game's BMLoginCallbackListener by putting the
 * code into a Bundle under "com.torvenix.sdk.code".
 */
package joke.plugin;

import android.os.Bundle;
import android.util.Log;

import com.torvenix.bamenshenqi.hostandpluginnews.SDKCallBackListener;
import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.BMLoginCallbackListener;

/**
 * Brings the plugin's login, the signed-in user's code, to the game's login listener.
 */
public class LoginInitCallback implements SDKCallBackListener {
    public final BMApi api;
    public final BMLoginCallbackListener listener;

    public LoginInitCallback(BMApi api, BMLoginCallbackListener listener) {
        this.api = api;
        this.listener = listener;
    }

    @Override
    public void onSccueess(Object code) {
        Log.i("com.torvenix.bm", "login success: " + code);
        Bundle bundle = new Bundle();
        // String.valueOf turns any object into text, so a null code arrives as the string null and
        // the key is never missing.
        bundle.putString("com.torvenix.sdk.code", String.valueOf(code));
        listener.onLoginSuccess(bundle);
    }
}
