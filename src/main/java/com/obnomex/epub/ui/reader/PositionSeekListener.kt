package com.obnomex.epub.ui.reader

import com.google.android.material.slider.Slider
import com.google.android.material.slider.b_2

class PositionSeekListener(private val activity: EpubReaderActivity) : b_2<Slider> {

    override fun a(slider: Slider) {

    }

    override fun b(slider: Slider) {
        // Truncated toward zero, so 12.7 becomes 12.
        val i = slider.e0().toInt()
        activity.layoutViewModel.applySliderValue(i)
    }
}
