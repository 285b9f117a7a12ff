/*
 * Channel Application. It sets BMUser.BMID from bm_id as soon as the base context is attached, and
 * in onCreate it starts the BM host and its WebView hook only in the app's main process.
 */
package com.quicksdk.apiadapter.bamen;

import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.quicksdk.utility.AppConfig;
import com.torvenix.sdk.BMUser;
import com.torvenix.sdk.BmHostInit;

public class ChannelApplication extends Application {

	/**
	 * Sets the BM variant from the channel config; it must be set before BMApi loads.
	 */
	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// attachBaseContext runs before onCreate, so BMID is already set when the host init below
		// runs.
		BMUser.BMID = Utiles.stringToInt(AppConfig.getInstance().getConfigValue("bm_id"), 0);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		String processName = BmHostInit.getProcessName(this, Process.myPid());
		Log.d(ActivityAdapter.TAG, "onCreate process " + processName);
		// A null process name counts as the main process, so init still runs when the name can't
		// be found; the app's other processes skip it.
		if (processName == null || processName.equals(getPackageName())) {
			BmHostInit.initBm(this);
			BmHostInit.hookWebView();
		}
	}
}
