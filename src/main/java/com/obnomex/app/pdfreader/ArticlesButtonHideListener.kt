/*
 * Hides the reader's articles button once its hide animation ends. The button stays visible while
 * the animation plays and takes no space afterwards.
 */
package com.obnomex.app.pdfreader

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class ArticlesButtonHideListener(private val activity: DKPdfReaderActivity) :
    AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        activity.binding.pdfReaderArticlesButton.setVisibility(View.GONE)
    }
}
