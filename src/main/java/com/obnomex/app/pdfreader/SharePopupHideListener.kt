/*
 * Sets the given view INVISIBLE once an animation ends; the double-page share popup's fade-out
 * uses it.
 */
package com.obnomex.app.pdfreader

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class SharePopupHideListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.INVISIBLE
    }
}
