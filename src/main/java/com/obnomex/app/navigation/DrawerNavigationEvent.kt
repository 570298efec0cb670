package com.obnomex.app.navigation

/** Navigation to a screen of the settings drawer: the settings screens dispatch these. */
typealias DrawerNavigationEvent = NavigateToFragmentEvent<*>
