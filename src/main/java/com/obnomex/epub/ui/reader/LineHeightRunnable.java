package com.obnomex.epub.ui.reader;

import app.highlights.viewmodel.ReaderSettingsViewModel;

import kotlin.jvm.internal.Intrinsics;

/**
 * Deferred action that gives the captured line height to the settings view model when run. Both
 * values are fixed at construction.
 */
public final class LineHeightRunnable implements Runnable {
    public final ReaderSettingsViewModel viewModel;
    public final Integer lineHeight;

    @Override
    public final void run() {
        ReaderSettingsViewModel readerSettingsViewModel = this.viewModel;
        Integer currentLineHeight = this.lineHeight;
        int i = EpubReaderActivity.ZERO_VALUE;
        Intrinsics.checkNotNullParameter(readerSettingsViewModel, "$this_with");
        Intrinsics.checkNotNullParameter(currentLineHeight, "$currentLineHeight");
        readerSettingsViewModel.setLineHeight(currentLineHeight);
    }

    public LineHeightRunnable(ReaderSettingsViewModel readerSettingsViewModel, Integer lineHeight) {
        this.viewModel = readerSettingsViewModel;
        this.lineHeight = lineHeight;
    }
}
