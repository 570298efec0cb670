package com.obnomex.app.navigation

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavOptions
import androidx.navigation.Navigator

/**
 * Instance to which fragments, activities, viewmodels etc dispatch their navigation intentions.
 */
class NavigationManager {

    private val _events = MutableLiveData<NavigationEvent>()

    /**
     * Any events with navigation intent will be dispatched through this stream.
     * Nav hosts - e.g. Activities or Fragments - must react on them in order to navigate.
     */
    val events: LiveData<NavigationEvent> = _events

    @Suppress("unused")
    fun navigateTo(destinationId: Int, args: Bundle? = null, navOptions: NavOptions? = null, extras: Navigator.Extras? = null) {
        // Entry point for Jetpack Navigation destination ids.
        dispatch(NavigateToDestinationEvent(destinationId, args, navOptions, extras))
    }

    fun dispatch(event: NavigationEvent) {
        // LiveData.setValue must run on the main thread. Inactive observers get only the latest
        // event, and new observers get the last one again, which is why events carry a handled
        // flag.
        _events.value = event
    }

    companion object {

        /**
         * Compares against fully qualified class names, so short names and null both return false.
         * Only the five listed fragments count as non-root.
         */
        fun isNonRootDestination(destination: CharSequence?): Boolean {
            return when (destination) {
                "com.obnomex.app.main.splash.SplashFragment",
                "com.obnomex.app.main.boarding.BoardingFragment",
                "com.obnomex.app.main.paywall.PaywallFragment",
                "com.obnomex.app.main.settings.ui.PopupInfoWebViewFragment",
                "com.obnomex.app.main.tmgs.DKTMGSSearchFragment" -> true
                else -> false
            }
        }
    }
}
