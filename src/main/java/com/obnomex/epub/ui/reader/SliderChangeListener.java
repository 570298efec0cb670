/*
 * Slider listener that forwards values moved by the user to the layout view model as an integer
 * line height.
 */
package com.obnomex.epub.ui.reader;

import com.google.android.material.slider.BaseOnChangeListener;
import com.google.android.material.slider.Slider;

import kotlin.jvm.internal.Intrinsics;

public final class SliderChangeListener implements BaseOnChangeListener {
    public final EpubReaderActivity activity;

    @Override
    public final void onValueChange(Object obj, float value, boolean fromUser) {
        Slider slider = (Slider) obj;
        Intrinsics.checkNotNullParameter(this.activity, "this$0");
        Intrinsics.checkNotNullParameter(slider, "<anonymous parameter 0>");
        // Changes made from code arrive with fromUser false and are ignored, so setting the slider
        // value in code does not feed back into the view model.
        if (fromUser) {
            // The cast truncates toward zero; for example, a slider value of 1.9 becomes a line
            // height of 1.
            this.activity.getLayoutViewModel().setLineHeight((int) value);
        }
    }

    public SliderChangeListener(EpubReaderActivity epubReaderActivity) {
        this.activity = epubReaderActivity;
    }
}
