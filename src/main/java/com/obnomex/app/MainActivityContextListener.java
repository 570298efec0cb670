package com.obnomex.app;

import android.content.Context;

import androidx.activity.l.b_2;

class MainActivityContextListener implements b_2 {
	final Hilt_MainActivity activity;
	MainActivityContextListener(Hilt_MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void a(Context context) {
		activity.inject();
	}
}
