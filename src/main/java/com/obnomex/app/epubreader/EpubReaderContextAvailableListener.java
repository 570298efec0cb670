package com.obnomex.app.epubreader;

import android.content.Context;

class EpubReaderContextAvailableListener implements androidx.activity.l.b_2 {
    final Hilt_DKEpubReaderActivity activity;

    EpubReaderContextAvailableListener(Hilt_DKEpubReaderActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs once a context is available; the context argument itself is unused.
     */
    @Override
    public void a(Context context) {
        activity.inject();
    }

}
