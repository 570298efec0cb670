/*
 * Carries the htmlFileKey navigation argument into its fragment, and fromBundle rebuilds it from a
 * Bundle.
 */
package com.obnomex.app.main.settings.ui

import android.os.Bundle
import androidx.navigation.NavArgs

data class InfoWebViewFragmentArgs(
    val htmlFileKey: String = ""
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): InfoWebViewFragmentArgs {
            bundle.classLoader = InfoWebViewFragmentArgs::class.java.classLoader
            // A missing key falls back to an empty string, but a key that is present with a null
            // value throws instead.
            val __htmlFileKey: String = if (bundle.containsKey("htmlFileKey")) {
                bundle.getString("htmlFileKey") ?: throw IllegalArgumentException("Argument \"htmlFileKey\" is marked as non-null but was passed a null value.")
            } else {
                ""
            }
            return InfoWebViewFragmentArgs(__htmlFileKey)
        }
    }
}
