/*
 * Channel activity adapter, kept as a lazily created singleton. At application init it reads
 * bm_game_id from the channel config and creates the BMApi that SdkAdapter holds for the other
 * adapters. It also registers an account-switch listener that forwards each switch outcome to
 * UserAdapter.
 */
package com.quicksdk.apiadapter.bamen;

import android.app.Application;
import android.util.Log;

import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.utility.AppConfig;
import com.torvenix.bamenshenqi.hostandpluginnews.BMSwitchAccountCallBackListener;
import com.torvenix.sdk.BMApi;

public class ActivityAdapter implements IActivityAdapter {
    public static final String TAG = "channel.bamen";

    /**
     * Creates the SDK for the channel's BM game id and brings the plugin's account switches to
     * UserAdapter.
     */
    @Override
    public void onApplicationInit(Application application) {
        // 0 is passed to stringToInt as the fallback when bm_game_id does not give a number.
        int gameId = Utiles.stringToInt(AppConfig.getInstance().getConfigValue("bm_game_id"), 0);
        Log.d(TAG, "onApplicationInit gameId " + gameId);
        // Stored on SdkAdapter, so later calls in the other adapters reach this same BMApi.
        SdkAdapter.getInstance().bmApi = BMApi.newInstance(application, gameId, TAG);
        BMApi.bmAccountSwitch280(new BMSwitchAccountCallBackListener() {
            @Override
            public void onSwitchAccountSuccess(String code) {
                // The plugin supplies only a code, so it is passed as uid, user name and token
                // alike, with a null activity.
                UserAdapter.getInstance().switchAccountSuccessed(null, code, code, code);
            }

            @Override
            public void onSwitchAccountFailed(String message) {
                UserAdapter.getInstance().switchAccountFailed(message);
            }

            @Override
            public void onSwitchAccountCancel() {
                UserAdapter.getInstance().switchAccountCanceled();
            }
        });
    }

    public static ActivityAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and the JVM's
     * class initialisation makes that happen once.
     */
    private static class AdapterHolder {
        private static ActivityAdapter adapter = new ActivityAdapter();
    }
}
