/*
 * Applies a stored text appearance style to a stored TextView when run, so the change can be
 * posted for later.
 */
package com.obnomex.app.main.archive.magazines.ui;

import android.widget.TextView;

public final class TextAppearanceRunnable implements Runnable {

    public final TextView textView;
    public final int textAppearance;

    @Override
    public final void run() {
        // The single-argument setTextAppearance requires API level 23 or higher.
        textView.setTextAppearance(textAppearance);
    }

    public TextAppearanceRunnable(TextView textView, int textAppearance) {
        this.textView = textView;
        this.textAppearance = textAppearance;
    }
}
