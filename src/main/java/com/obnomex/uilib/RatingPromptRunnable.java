/*
 * Builds and shows the store prompt for the manager's activity. The dialog cannot be cancelled,
 * and its positive, negative and neutral buttons all go to remindDialogListener. That listener
 * opens the store, arms the reminder after a skip, or arms the plain reminder. RatingPopupManager
 * posts this runnable to the UI thread after a positive first answer; if building or showing
 * fails, dialogShown is cleared.
 */
package com.obnomex.uilib;

import androidx.appcompat.app.AlertDialog;

import delius.klasing.android.R;

class RatingPromptRunnable implements Runnable {
    final RatingPopupManager manager;

    RatingPromptRunnable(RatingPopupManager ratingPopupManager) {
        this.manager = ratingPopupManager;
    }

    @Override
    public void run() {
        try {
            AlertDialog.Builder ab = new AlertDialog.Builder(this.manager.activity, R.style.AppTheme_Dialog);
            ab.setTitle(R.string.ratingDialog2Title);
            ab.setMessage(R.string.ratingDialog2Msg);
            ab.setPositiveButton(R.string.ratingDialogRateBtnLabel, this.manager.remindDialogListener);
            ab.setNegativeButton(R.string.ratingDialogNoBtnLabel, this.manager.remindDialogListener);
            ab.setNeutralButton(R.string.ratingDialogRemindBtnLabel, this.manager.remindDialogListener);
            ab.setCancelable(false);
            ab.create().show();
        } catch (Throwable th) {
            RatingPopupManager.dialogShown = false;
        }
    }
}
