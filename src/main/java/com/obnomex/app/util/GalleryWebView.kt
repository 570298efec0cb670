/*
 * A WebView that takes every touch event away from its child views. While its flag is set, it also
 * keeps its parent from intercepting drag moves.
 */
package com.obnomex.app.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewParent
import android.webkit.WebView

import java.util.concurrent.atomic.AtomicBoolean

class GalleryWebView : WebView {
    /**
     * The flag is atomic, so setDisallowParentIntercept can be called from any thread.
     */
    private val disallowParentIntercept = AtomicBoolean(false)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setDisallowParentIntercept(disallow: Boolean) {
        disallowParentIntercept.set(disallow)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // always take touch events before child views get them
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val intercept: Boolean
        val parent: ViewParent? = parent
        if (parent != null) {
            // Decided anew for each event: with the flag set, ACTION_MOVE sends true and every
            // other action, such as ACTION_UP, sends false, so the parent may intercept again.
            intercept = disallowParentIntercept.get() && event.action == MotionEvent.ACTION_MOVE
            parent.requestDisallowInterceptTouchEvent(intercept)
        }
        return super.onTouchEvent(event)
    }

}
