package com.obnomex.app.usecases.notifications

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.obnomex.app.navigation.NavigateToFragmentEvent
import com.obnomex.app.navigation.NavigationEvent
import com.obnomex.app.navigation.NavigationManager
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.P4PBaseActivity
import com.obnomex.uilib.BackgroundTestApp
import delius.klasing.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The offer to set up push messages, as the main screen asks for it on every start (MainViewModel.setupPushes). */
@RunWith(RobolectricTestRunner::class)
@Config(application = BackgroundTestApp::class)
class PushPopupManagerTest {
    private val navigator = NavigationManager()

    /** A start of the main screen: its popup manager (over the app's settings file) is asked. */
    private fun mainScreenStart(): AlertDialog? {
        PushPopupManager(App.get(), navigator, App.get().prefs).showPushPopupIfNeeded()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }
    }

    @Test
    fun theOfferComesOnceAfterTheFirstPayment() {
        val activity = Robolectric.buildActivity(P4PBaseActivity::class.java).setup().get()
        val events = ArrayList<NavigationEvent>()
        navigator.events.observeForever { events += it }
        assertNull(mainScreenStart())

        // a purchase succeeded (the paywall tells its popup manager)
        PushPopupManager(App.get(), navigator, App.get().prefs).markFirstPaymentMade()
        val offer = mainScreenStart()!!
        assertEquals(activity.getString(R.string.popup_push_title),
            offer.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val open = events.single() as NavigateToFragmentEvent<*>
        assertEquals(R.id.action_to_fragment_push_notifications_immediate, open.consume())

        offer.dismiss()
        assertNull(mainScreenStart())
        assertEquals(1, events.size)
    }
}
