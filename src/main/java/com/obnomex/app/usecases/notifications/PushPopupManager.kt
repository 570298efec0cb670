/*
 * Shows a one-time dialog that suggests setting up push notifications after the first payment. Two
 * SharedPreferences flags control it. markFirstPaymentMade sets the payment flag.
 * showPushPopupIfNeeded checks both flags and sets the shown flag after displaying the dialog, so
 * it appears at most once while the stored preferences last.
 */
package com.obnomex.app.usecases.notifications

import android.app.Application
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.obnomex.app.navigation.NavigateToFragmentEvent
import com.obnomex.app.navigation.NavigationManager
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.PopupButtonListener
import delius.klasing.android.R

class PushPopupManager(private val application: Application, private val appNavigator: NavigationManager, private val sharedPreferences: SharedPreferences) {

    fun showPushPopupIfNeeded() {
        if (sharedPreferences.getBoolean("spMadeFirstPayment", false) && !sharedPreferences.getBoolean("spSetupPushesPopupShown", false)) {
            // The flags are read when this method is called; the dialog is built on the main
            // looper 500 ms later.
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    // The cast requires the Application to be an App.
                    val builder = (application as App).getPopupFactory().createDialog(R.string.popup_push_title)

                    builder.setPositiveButton(R.string.popup_confirm_button, object : PopupButtonListener() {
                        override fun onClick() {
                            appNavigator.dispatch(NavigateToFragmentEvent(R.id.action_to_fragment_push_notifications_immediate))
                        }
                    })

                    builder.show()

                    // The shown flag is written right after show(), whether or not the user
                    // presses confirm.
                    markPushPopupShown()
                }
            }, 500)
        }
    }

    private fun markPushPopupShown() {
        sharedPreferences.edit().apply {
            putBoolean("spSetupPushesPopupShown", true)
            // apply writes to disk in the background, but the next getBoolean already sees the new
            // value.
            apply()
        }
    }

    fun markFirstPaymentMade() {
        sharedPreferences.edit().apply {
            putBoolean("spMadeFirstPayment", true)
            apply()
        }
    }
}
