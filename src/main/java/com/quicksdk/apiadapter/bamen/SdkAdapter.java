/*
 * Singleton that holds the shared BMApi and logs a throwable's full stack trace under the channel
 * tag.
 */
package com.quicksdk.apiadapter.bamen;

import android.util.Log;

import com.torvenix.sdk.BMApi;

public class SdkAdapter {
	/**
	 * Null until ActivityAdapter.onApplicationInit assigns it.
	 */
	public BMApi bmApi;

	public static void printThrowableInfo(Throwable e) {
		Log.e(ActivityAdapter.TAG, Log.getStackTraceString(e));
	}

	public static SdkAdapter getInstance() {
		return AdapterHolder.adapter;
	}

	private static class AdapterHolder {
		private static SdkAdapter adapter = new SdkAdapter();
	}
}
