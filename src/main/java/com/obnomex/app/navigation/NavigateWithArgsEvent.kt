package com.obnomex.app.navigation

import android.os.Bundle

/**
 * Destination navigation event, which additionally includes [args] that must be passed to the fragment.
 * @param destination An instance, which identifies a destination opaquely,
 * without knowledge of the actual type. It can be an Int, or a String or whatever,
 * as long as it uniquely identifies a destination fragment or its args.
 * @param args Fragment destination arguments.
 */
class NavigateWithArgsEvent<T>(destination: T, args: Bundle?) : NavigateToDestinationEvent<T>(destination, args, null, null)
