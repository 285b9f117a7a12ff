package com.quicksdk.apiadapter.bamen;

import android.util.Log;

/**
 * The player's real-name state from the last login check, for the game.
 */
public class ExtendAdapter {
	public boolean adultChannel;
	public int ageChannel;

	public void setAdultChannel(boolean adult) {
		Log.d(ActivityAdapter.TAG, "setAdultChannel " + adult);
		adultChannel = adult;
	}

	public void setAgeChannel(int age) {
		Log.d(ActivityAdapter.TAG, "setAgeChannel " + age);
		ageChannel = age;
	}

	public static ExtendAdapter getInstance() {
		return AdapterHolder.adapter;
	}

	private static class AdapterHolder {
		private static ExtendAdapter adapter = new ExtendAdapter();
	}
}
