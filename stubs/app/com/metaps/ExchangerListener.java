/*
 * Stand-in for the ad SDK's listener interface (not the vendor's code): the callbacks
 * StartGameActivity implements for the finish screen.
 */
package com.metaps;

import android.app.Activity;

public interface ExchangerListener {
	void onStartWaiting(Activity activity);

	void onShow(Activity activity);

	boolean onShowNotPossible(Activity activity, int reason);

	void onDismiss(Activity activity, int reason);
}
