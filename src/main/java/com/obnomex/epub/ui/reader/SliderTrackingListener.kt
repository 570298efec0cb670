/*
 * Shows the seek label while the slider is dragged and hides it on release, then moves the loader
 * to the document position of the chosen page.
 */
package com.obnomex.epub.ui.reader

import android.view.View
import com.google.android.material.slider.Slider
import com.google.android.material.slider.BaseOnSliderTouchListener

class SliderTrackingListener(private val activity: EpubReaderActivity) : BaseOnSliderTouchListener<Slider> {


    override fun onStartTrackingTouch(slider: Slider) {
        activity.seekBarLabelLayout?.visibility = View.VISIBLE
    }

    override fun onStopTrackingTouch(slider: Slider) {
        activity.seekBarLabelLayout?.visibility = View.GONE

        var i = slider.value.toInt()
        // In double-page mode the slider value is halved before the page lookup, so 13 becomes
        // page 6 and so does 12.
        if (activity.loader.isDoublePageMode()) i /= 2

        val docPosition = activity.loader.positionForPage(i)
        activity.loader.goToPosition(docPosition)
    }
}
