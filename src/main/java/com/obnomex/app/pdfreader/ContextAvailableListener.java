/*
 * Calls the activity's inject method when the activity reports that a context is available. This
 * is how dependencies arrive during creation, before the activity's own code uses them.
 */
package com.obnomex.app.pdfreader;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

class ContextAvailableListener implements OnContextAvailableListener {
    final Hilt_DKPdfArticleViewActivity activity;

    ContextAvailableListener(Hilt_DKPdfArticleViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContextAvailable(Context context) {
        // inject itself ignores repeat calls, so this callback can fire on each creation without
        // injecting twice.
        activity.inject();
    }
}
