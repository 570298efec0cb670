package com.obnomex.app.main;

import android.content.Context;

class LauncherContextAvailableListener implements androidx.activity.l.b_2 {
    final Hilt_LauncherActivity activity;

    LauncherContextAvailableListener(Hilt_LauncherActivity activity) {
        this.activity = activity;
    }

    /**
     * Called when the activity gains a context; it only triggers injection.
     */
    @Override
    public void a(Context context) {
        activity.inject();
    }
}
