/*
 * Shares one fade-in and one fade-out transition, each lasting 200 milliseconds.
 */
package com.obnomex.app.util

import android.transition.Fade

object FadeTransitions {

    val fadeIn = Fade(Fade.MODE_IN).apply { duration = 200L }

    val fadeOut = Fade(Fade.MODE_OUT).apply{ duration = 200L }

}
