/*
 * Makes the reader's articles button visible as soon as its show animation starts, so the
 * animation is seen from its first frame.
 */
package com.obnomex.app.pdfreader

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class ArticlesButtonShowListener(private val activity: DKPdfReaderActivity) :
    AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        activity.binding.pdfReaderArticlesButton.setVisibility(View.VISIBLE)
    }
}
