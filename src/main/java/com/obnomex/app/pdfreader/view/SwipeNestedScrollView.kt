/*
 * A NestedScrollView that also passes its touch events to an optional gesture detector for swipes,
 * while its scrolling works as in the base class.
 */
package com.obnomex.app.pdfreader.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.core.widget.NestedScrollView

import androidx.core.view.GestureDetectorCompat

import com.obnomex.app.util.SwipeGestureListener

class SwipeNestedScrollView :NestedScrollView {

    private var gestureDetector: GestureDetectorCompat? = null


    /**
     * Until this is called there is no detector and events pass straight through; each call
     * replaces the earlier listener.
     */
    fun setSwipeListener(listener: SwipeGestureListener){
        gestureDetector = GestureDetectorCompat(context, listener)
    }


    /**
     * The detector also sees events at intercept time, so gestures over child views are detected;
     * its result never changes the return value.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        gestureDetector?.onTouchEvent(ev)
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        gestureDetector?.onTouchEvent(ev)
        return super.onTouchEvent(ev)
    }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )
}
