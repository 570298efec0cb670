package com.obnomex.epub.ui.reader;

import app.highlights.viewmodel.ReaderSettingsViewModel;

import kotlin.jvm.internal.Intrinsics;

/**
 * Deferred action that gives the captured font size to the settings view model when run. Both
 * values are fixed at construction.
 */
public final class FontSizeRunnable implements Runnable {
    public final ReaderSettingsViewModel viewModel;
    public final Integer fontSize;

    @Override
    public final void run() {
        ReaderSettingsViewModel readerSettingsViewModel = this.viewModel;
        Integer currentFontSize = this.fontSize;
        int i = EpubReaderActivity.ZERO_VALUE;
        Intrinsics.checkNotNullParameter(readerSettingsViewModel, "$this_with");
        Intrinsics.checkNotNullParameter(currentFontSize, "$currentFontSize");
        readerSettingsViewModel.setFontSize(currentFontSize);
    }

    public FontSizeRunnable(ReaderSettingsViewModel readerSettingsViewModel, Integer fontSize) {
        this.viewModel = readerSettingsViewModel;
        this.fontSize = fontSize;
    }
}
