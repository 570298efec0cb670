/*
 * When a dialog is dismissed, calls the reader activity's showNotePopup with false.
 */
package com.obnomex.epub.ui.reader;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class ReaderDismissListener implements DialogInterface.OnDismissListener {
    public final EpubReaderActivity activity;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Throws if the listener was created with a null activity.
        Intrinsics.checkNotNullParameter(this.activity, "this$0");
        this.activity.showNotePopup(false);
    }

    public ReaderDismissListener(EpubReaderActivity epubReaderActivity) {
        this.activity = epubReaderActivity;
    }
}
