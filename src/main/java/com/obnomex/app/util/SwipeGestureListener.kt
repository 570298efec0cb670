/*
 * Turns a fling into one of four directions and passes it to onSwipe when it travels more than 500
 * pixels. onFling measures the vector between the two events and flips y so that up is positive.
 * It converts the vector to an angle, lets Direction.fromAngle pick a 90-degree sector, then
 * checks the distance along that axis. The other gesture callbacks do nothing and report the event
 * as not consumed, except onDown.
 */
package com.obnomex.app.util

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

open class SwipeGestureListener : GestureDetector.OnGestureListener {

    /**
     * Claims each touch-down so the detector can go on to report the fling.
     */
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onFling(
        e1: MotionEvent,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {

        val (startX, startY) = e1.x to e1.y
        val (endX, endY) = e2.x to e2.y

        val dx = endX - startX
        // Screen y grows downward, so start minus end makes an upward swipe positive.
        val dy = startY - endY

        val angle = Math.atan2(dy.toDouble(), dx.toDouble()) + Math.PI
        // Adding pi and then 180 degrees makes a full turn, so the modulo leaves the atan2 angle
        // in [0, 360). For example dx 600, dy 0 gives 0 (RIGHT); dy 600 gives 90 (UP); dx -600
        // gives 180 (LEFT); dy -600 gives 270 (DOWN).
        val degrees = (angle * 180 / Math.PI + 180) % 360

        val direction = Direction.fromAngle(degrees)

        // A swipe has to cover more than 500 pixels along its direction
        val distanceLong = when (direction) {
            Direction.UP, Direction.DOWN -> abs(endY - startY) > 500f
            Direction.LEFT, Direction.RIGHT -> abs(dx) > 500f
        }

        return if (distanceLong) {
            onSwipe(direction)
        } else {
            false
        }
    }

    override fun onLongPress(e: MotionEvent) {
        // Not used
    }

    override fun onScroll(
        e1: MotionEvent,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean = false

    override fun onShowPress(e: MotionEvent) {
        // Not used
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean = false

    /**
     * Subclasses override this to act on a swipe; its result becomes onFling's return value.
     */
    open fun onSwipe(direction: Direction): Boolean {
        throw NullPointerException()
    }

    enum class Direction {
        UP,
        DOWN,
        LEFT,
        RIGHT;

        companion object DirectionResolver {
            /**
             * Each range includes its start and excludes its end, so exactly 45 is UP, 135 falls
             * through to LEFT, 225 is DOWN and 315 is RIGHT.
             */
            fun fromAngle(angle: Double): Direction {
                return if (isInRange(angle, 45f, 135f)) {
                    UP
                } else if (isInRange(angle, 0f, 45f) || isInRange(angle, 315f, 360f)) {
                    RIGHT
                } else if (isInRange(angle, 225f, 315f)) {
                    DOWN
                } else {
                    LEFT
                }
            }

            private fun isInRange(angle: Double, start: Float, end: Float) =
                angle >= start && angle < end
        }
    }
}
