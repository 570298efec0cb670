/*
 * Makes the reader's pages bar visible when its show animation starts, so it animates in from the
 * first frame.
 */
package com.obnomex.app.pdfreader

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class PagesBarShowListener(private val activity: DKPdfReaderActivity) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        activity.binding.pdfReaderPagesBar.root.setVisibility(View.VISIBLE)
    }
}
