/*
 * Hands the activity's context-available callback to Hilt_LauncherActivity.inject, ignoring the
 * context, so injection follows that event.
 */
package com.obnomex.app.main;

import android.content.Context;

class LauncherContextAvailableListener implements androidx.activity.contextaware.OnContextAvailableListener {
    final Hilt_LauncherActivity activity;

    LauncherContextAvailableListener(Hilt_LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContextAvailable(Context context) {
        activity.inject();
    }
}
