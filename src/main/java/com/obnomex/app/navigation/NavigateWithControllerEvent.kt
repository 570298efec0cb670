package com.obnomex.app.navigation

import androidx.navigation.NavController

/**
 * Special navigation event that gives access to the [NavController] instance from Jetpack Navigation.
 */
class NavigateWithControllerEvent protected constructor() : NavigationEvent() {

    fun navigate(navController: NavController) {
        if (!isHandled) {
            throw NullPointerException()
        }
        // Marking is idempotent, so repeated calls leave the event handled.
        markHandled()
    }
}
