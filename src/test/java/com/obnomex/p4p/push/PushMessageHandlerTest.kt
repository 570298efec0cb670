package com.obnomex.p4p.push

import android.app.NotificationManager
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.P4PBaseActivity
import com.obnomex.uilib.BackgroundTestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Push messages shown as notifications; a tap opens the screen in front with the message. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BackgroundTestApp::class)
class PushMessageHandlerTest {
    private val app get() = App.get()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun receive() = PushMessageHandler.onMessageReceived("p7", "New issue", "Cycling Monthly 3/2024 is out", "open?pdfDocumentId=1003", null, emptyMap())

    @Test
    fun aTapOpensTheScreenInFrontWithTheMessage() {
        app.prefs.edit().putBoolean(PushManager.PREF_ENABLED, true).apply() // the user switched push messages on
        val screen = Robolectric.buildActivity(P4PBaseActivity::class.java).setup().get()

        val id = receive()

        val tap = shadowOf(notifications.getNotification(id).contentIntent).savedIntent
        assertEquals(screen.componentName, tap.component)
        assertEquals("New issue", tap.getStringExtra("extraNotificationTitle"))
        assertEquals("Cycling Monthly 3/2024 is out", tap.getStringExtra("extraNotificationDescription"))
        assertEquals("open?pdfDocumentId=1003", tap.getStringExtra("extraNotificationAction"))
    }

    @Test
    fun switchedOffNoMessageIsShown() {
        assertEquals(-1, receive())
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
