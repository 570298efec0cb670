package com.obnomex.uilib;

import androidx.appcompat.app.AlertDialog;

import delius.klasing.android.R;

/**
 * Builds the store prompt on the UI thread. All three buttons go to remindDialogListener, which
 * tells them apart by the button id.
 */
class RatingPromptRunnable implements Runnable {
    final RatingPopupManager manager;

    RatingPromptRunnable(RatingPopupManager ratingPopupManager) {
        this.manager = ratingPopupManager;
    }

    @Override
    public void run() {
        try {
            AlertDialog.Builder ab = new AlertDialog.Builder(this.manager.activity, R.style.AppTheme_Dialog);
            ab.r(R.string.ratingDialog2Title);
            ab.g(R.string.ratingDialog2Msg);
            ab.o(R.string.ratingDialogRateBtnLabel, this.manager.remindDialogListener);
            ab.i(R.string.ratingDialogNoBtnLabel, this.manager.remindDialogListener);
            ab.k(R.string.ratingDialogRemindBtnLabel, this.manager.remindDialogListener);
            ab.d(false);
            ab.a().show();
        } catch (Throwable th) {
            // Clears the flag the caller set after posting this, since no dialog is showing.
            RatingPopupManager.dialogShown = false;
        }
    }
}
