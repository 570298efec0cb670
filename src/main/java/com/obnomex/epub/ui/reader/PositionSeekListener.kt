/*
 * When the touch is released, passes the slider value truncated to an Int (12.7 becomes 12) to the
 * reader's layout view model. Touch start does nothing.
 */
package com.obnomex.epub.ui.reader

import com.google.android.material.slider.Slider
import com.google.android.material.slider.BaseOnSliderTouchListener

class PositionSeekListener(private val activity: EpubReaderActivity) : BaseOnSliderTouchListener<Slider> {

    override fun onStartTrackingTouch(slider: Slider) {

    }

    override fun onStopTrackingTouch(slider: Slider) {
        val i = slider.value.toInt()
        activity.layoutViewModel.applySliderValue(i)
    }
}
