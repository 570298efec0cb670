package com.obnomex.app.navigation

/**
 * Notifies the destination backstack to remove the last exposed fragment.
 */
class PopBackStackEvent : NavigationEvent()
