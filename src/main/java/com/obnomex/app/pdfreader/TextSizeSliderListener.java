/*
 * Turns each slider change into a whole-number text size and saves it in the activity's
 * SharedPreferences under spAVTextSizeParam. It then posts a
 * DKPdfArticleViewActivity.EVEventTextSize with that size.
 */
package com.obnomex.app.pdfreader;

import android.content.SharedPreferences;

import com.google.android.material.slider.BaseOnChangeListener;

/**
 * Stores the article text size chosen on the slider and posts it as an event.
 */
public final class TextSizeSliderListener implements BaseOnChangeListener {

    public final DKPdfArticleViewActivity activity;

    public TextSizeSliderListener(final DKPdfArticleViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValueChange(final Object slider, final float value, boolean isUser) {
        // The cast truncates toward zero: a slider value of 14.7 stores and posts 14.
        final int newSize = (int) value;
        final SharedPreferences prefs = this.activity.getPrefs();
        final SharedPreferences.Editor settings = prefs.edit().putInt("spAVTextSizeParam", newSize);
        // apply writes asynchronously, so the event below may be handled before the preference
        // reaches disk.
        settings.apply();
        com.obnomex.events.EventBus.post(DKPdfArticleViewActivity.EVEventTextSize.getEventName(), new DKPdfArticleViewActivity.EVEventTextSize(newSize));
    }
}
