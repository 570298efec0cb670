/*
 * Runnable that, when run, passes the line height captured at construction to the reader settings
 * view model's setLineHeight.
 */
package com.obnomex.epub.ui.reader;

import app.highlights.viewmodel.ReaderSettingsViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class LineHeightRunnable implements Runnable {
    public final ReaderSettingsViewModel viewModel;
    public final Integer lineHeight;

    @Override
    public final void run() {
        Intrinsics.checkNotNullParameter(this.viewModel, "$this_with");
        // A null line height throws here, before setLineHeight runs, so the view model never
        // receives null from this runnable.
        Intrinsics.checkNotNullParameter(this.lineHeight, "$currentLineHeight");
        this.viewModel.setLineHeight(this.lineHeight);
    }

    public LineHeightRunnable(ReaderSettingsViewModel readerSettingsViewModel, Integer lineHeight) {
        this.viewModel = readerSettingsViewModel;
        this.lineHeight = lineHeight;
    }
}
