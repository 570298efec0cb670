/*
 * Builds and shows the feedback dialog for the manager's activity. The dialog cannot be cancelled,
 * and both of its buttons go to feedbackDialogListener. RatingPopupManager posts this runnable to
 * the UI thread after a negative answer to the first prompt. If building or showing the dialog
 * throws, dialogShown is cleared so later checks are not blocked.
 */
package com.obnomex.uilib;

import androidx.appcompat.app.AlertDialog;

import delius.klasing.android.R;

class RatingFeedbackRunnable implements Runnable {
    final RatingPopupManager manager;

    RatingFeedbackRunnable(RatingPopupManager ratingPopupManager) {
        this.manager = ratingPopupManager;
    }

    @Override
    public void run() {
        try {
            AlertDialog.Builder ab = new AlertDialog.Builder(this.manager.activity, R.style.AppTheme_Dialog);
            ab.setTitle(R.string.ratingDialog3Title);
            ab.setMessage(R.string.ratingDialog3Msg);
            ab.setPositiveButton(R.string.ratingDialog3Yes, this.manager.feedbackDialogListener);
            ab.setNegativeButton(R.string.ratingDialog3No, this.manager.feedbackDialogListener);
            ab.setCancelable(false);
            ab.create().show();
        } catch (Throwable th) {
            RatingPopupManager.dialogShown = false;
        }
    }
}
