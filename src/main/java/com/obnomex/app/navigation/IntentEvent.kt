package com.obnomex.app.navigation

import android.content.Intent

/**
 * An intent event signalizes that a destination activity intent must be launched.
 */
abstract class IntentEvent : NavigationEvent() {

    /**
     * createIntent runs before markHandled, so if it throws, the event stays unhandled and can be
     * consumed again.
     */
    fun consumeIntent(): Intent? = if (isHandled) null else {
        val intent = createIntent()
        markHandled()
        intent
    }

    abstract fun createIntent(): Intent
}
