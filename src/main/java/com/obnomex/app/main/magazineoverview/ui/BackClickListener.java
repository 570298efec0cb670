/*
 * Click handler that sends a back press to the fragment's activity.
 */
package com.obnomex.app.main.magazineoverview.ui;

import android.view.View;

import androidx.activity.ComponentActivity;

public final class BackClickListener implements View.OnClickListener {
    public final MagazineOverviewFragment fragment;

    @Override
    public final void onClick(final View p0) {
        ComponentActivity activity = this.fragment.getActivity();
        // Null when the fragment is not attached, and then the click is ignored.
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public BackClickListener(MagazineOverviewFragment fragment) {
        this.fragment = fragment;
    }
}
