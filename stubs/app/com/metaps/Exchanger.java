/*
 * Stand-in for the ad SDK (not the vendor's code): no ads can be had here, so the finish
 * screen waits, then tells its listener that it can't be shown.
 */
package com.metaps;

import android.app.Activity;

public class Exchanger {
	public static void start(Activity activity, String appId, int mode, boolean testMode) {
	}

	public static void showFinishScreen(Activity activity, ExchangerListener listener, boolean testMode) {
		listener.onStartWaiting(activity);
		listener.onShowNotPossible(activity, 1); // 1: no ad to be had
	}
}
