/*
 * Hides the soft keyboard for a view in the reader activity when that view loses focus; gaining
 * focus does nothing.
 */
package com.obnomex.epub.ui.reader;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final EpubReaderActivity activity;

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Throws at once if the listener was built with a null activity.
        Intrinsics.checkNotNullParameter(this.activity, "this$0");
        if (!hasFocus) {
            Intrinsics.checkNotNullExpressionValue(view, "v");
            this.activity.hideKeyboard(view);
        }
    }

    public FocusChangeListener(EpubReaderActivity epubReaderActivity) {
        this.activity = epubReaderActivity;
    }
}
