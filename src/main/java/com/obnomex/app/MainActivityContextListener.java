/*
 * Context-available callback that triggers injection of the Hilt_MainActivity it was registered
 * for; repeated callbacks are absorbed by the once-only flag in inject.
 */
package com.obnomex.app;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

class MainActivityContextListener implements OnContextAvailableListener {
	final Hilt_MainActivity activity;
	MainActivityContextListener(Hilt_MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onContextAvailable(Context context) {
		activity.inject();
	}
}
