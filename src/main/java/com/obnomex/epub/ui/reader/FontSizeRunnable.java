/*
 * Runnable that, when run, passes the font size captured at construction to the reader settings
 * view model.
 */
package com.obnomex.epub.ui.reader;

import app.highlights.viewmodel.ReaderSettingsViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class FontSizeRunnable implements Runnable {
    public final ReaderSettingsViewModel viewModel;
    public final Integer fontSize;

    @Override
    public final void run() {
        Intrinsics.checkNotNullParameter(this.viewModel, "$this_with");
        // A null font size throws here, before setFontSize is called, so the view model never
        // receives null from this path.
        Intrinsics.checkNotNullParameter(this.fontSize, "$currentFontSize");
        this.viewModel.setFontSize(this.fontSize);
    }

    public FontSizeRunnable(ReaderSettingsViewModel readerSettingsViewModel, Integer fontSize) {
        this.viewModel = readerSettingsViewModel;
        this.fontSize = fontSize;
    }
}
