package com.obnomex.app.pdfreader;

import android.content.Context;

import androidx.activity.l.b_2;

/**
 * Added by the base activity's constructor. a() calls inject(), which does its work only once.
 */
class ContextAvailableListener implements b_2 {
    final Hilt_DKPdfArticleViewActivity activity;

    ContextAvailableListener(Hilt_DKPdfArticleViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Context context) {
        activity.inject();
    }
}
