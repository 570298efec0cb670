/*
 * Removes the reader's pages bar from the layout after its hide animation ends, leaving it visible
 * while it animates out.
 */
package com.obnomex.app.pdfreader

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class PagesBarHideListener(private val activity: DKPdfReaderActivity) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        activity.binding.pdfReaderPagesBar.root.setVisibility(View.GONE)
    }
}
