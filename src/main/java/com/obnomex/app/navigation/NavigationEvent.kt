package com.obnomex.app.navigation

/**
 * Base class for navigation events to Activities or Fragments.
 * Each event can be marked as handled once.
 */
sealed class NavigationEvent {
    /**
     * Only ever goes from false to true; nothing resets it.
     */
    private var handled: Boolean = false

    val isHandled: Boolean
        get() = handled

    protected fun markHandled() {
        handled = true
    }
}
