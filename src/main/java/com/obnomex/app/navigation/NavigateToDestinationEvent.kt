package com.obnomex.app.navigation

import android.os.Bundle
import androidx.navigation.NavOptions
import androidx.navigation.Navigator

/**
 * A navigation event, which defines a destination in code.
 *
 * @param destination an instance, which identifies a destination opaquely,
 * without knowledge of the actual type.
 */
open class NavigateToDestinationEvent<T>(private val destination: T, val args: Bundle? = null, val navOptions: NavOptions? = null, val extras: Navigator.Extras? = null) : NavigationEvent() {

    @JvmOverloads
    fun consume(markHandled: Boolean = true): T? {
        // Yields the destination on the first consume only. Passing markHandled = false lets a
        // caller peek without using it up.
        val result = if (isHandled) null else destination
        if (markHandled) {
            markHandled()
        }
        return result
    }

    /** The destination on the first call (which marks the event handled), null afterwards. */
    fun destination(): T? = consume()

    override fun toString(): String = javaClass.simpleName + "(destination=$destination, handled=$isHandled)"
}
