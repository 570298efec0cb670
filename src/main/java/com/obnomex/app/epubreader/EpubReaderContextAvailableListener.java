/*
 * Forwards the activity's context-available callback to Hilt_DKEpubReaderActivity.inject, ignoring
 * the passed context, so injection runs when the activity dispatches that event.
 */
package com.obnomex.app.epubreader;

import android.content.Context;

class EpubReaderContextAvailableListener implements androidx.activity.contextaware.OnContextAvailableListener {
    final Hilt_DKEpubReaderActivity activity;

    EpubReaderContextAvailableListener(Hilt_DKEpubReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContextAvailable(Context context) {
        activity.inject();
    }

}
