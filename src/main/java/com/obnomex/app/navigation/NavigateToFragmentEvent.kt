package com.obnomex.app.navigation

import android.os.Bundle

/**
 * Semantic alias of [NavigateToDestinationEvent] for navigating through [NavigationManager]
 * to fragments.
 *
 * @param destination An instance, which identifies a destination opaquely,
 * without knowledge of the actual type. It can be an Int, or a String or whatever,
 * as long as it uniquely identifies a destination fragment or its args.
 */
class NavigateToFragmentEvent<T>(destination: T, args: Bundle? = null) : NavigateToDestinationEvent<T>(destination, args, null, null)
