/*
 * Holds the inOnBoarding navigation flag and rebuilds it from a Bundle.
 */
package com.obnomex.app.main.settings.ui

import android.os.Bundle
import androidx.navigation.NavArgs

data class LoginFragmentArgs(val inOnBoarding: Boolean = false) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LoginFragmentArgs {
            // Set before any value is read, so the bundle unparcels with this class's loader.
            bundle.classLoader = LoginFragmentArgs::class.java.classLoader
            // An absent key yields false, which matches the constructor default.
            val __inOnBoarding: Boolean = if (bundle.containsKey("inOnBoarding")) {
                bundle.getBoolean("inOnBoarding")
            } else {
                false
            }

            return LoginFragmentArgs(__inOnBoarding)
        }
    }
}
