package com.obnomex.app.main.settings.ui

import android.os.Looper
import android.view.View
import com.google.android.material.switchmaterial.SwitchMaterial
import com.obnomex.app.main.settings.SettingsHostActivity
import com.obnomex.app.main.settings.SettingsTestApp
import com.obnomex.p4p.core.App
import delius.klasing.android.R
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.ContentServer
import stubs.DeviceStateServer
import java.nio.file.Files
import java.nio.file.Paths

/** The push and analytics switches (opened from the drawer) against the push server and the config store. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SettingsTestApp::class)
class PushNotificationsFragmentTest {

    /** A new drawer with the push screen opened from its row, once the analytics state is loaded. */
    private fun open(): PushNotificationsFragment {
        waitFor("the app init") { App.get().viewState?.config != null }
        val activity = Robolectric.buildActivity(SettingsHostActivity::class.java).setup().get()
        activity.screen().requireView().findViewById<View>(R.id.settings_pushActivation).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.screen() as PushNotificationsFragment
        waitFor("the analytics state") { switch(screen, R.id.push_p4pAnalyticsSwitch).isClickable }
        return screen
    }

    private fun switch(screen: PushNotificationsFragment, id: Int) = screen.requireView().findViewById<SwitchMaterial>(id)

    @Test
    fun thePushSwitchStateSurvivesARestartOfTheScreen() {
        val screen = open()
        val device = App.get().userIdPolicy.deviceId
        assertFalse(switch(screen, R.id.push_newIssuesSwitch).isChecked)
        switch(screen, R.id.push_newIssuesSwitch).performClick()
        waitFor("the state at the push server") { push.stateOf(device)?.contains("true") == true }

        assertTrue(switch(open(), R.id.push_newIssuesSwitch).isChecked)
    }

    @Test
    fun theAnalyticsConsentIsKeptByTheConfigStore() {
        val screen = open()
        val device = App.get().userIdPolicy.deviceId
        assertFalse(switch(screen, R.id.push_p4pAnalyticsSwitch).isChecked)
        switch(screen, R.id.push_p4pAnalyticsSwitch).performClick()
        assertFalse("no taps while the state is saved", switch(screen, R.id.push_p4pAnalyticsSwitch).isClickable)
        waitFor("the switch at the config store") { switches.stateOf(device)?.replace(" ", "")?.contains("\"INAPP\":1") == true }

        waitFor("the switch taking taps again") { switch(screen, R.id.push_p4pAnalyticsSwitch).isClickable }
        // the new screen reads it from the server
        assertTrue(switch(open(), R.id.push_p4pAnalyticsSwitch).isChecked)
    }

    companion object {
        private lateinit var content: ContentServer
        private lateinit var push: DeviceStateServer
        private lateinit var switches: DeviceStateServer

        @BeforeClass
        @JvmStatic
        fun startServers() {
            content = ContentServer.start(0, Paths.get("stubs/data"))
            push = DeviceStateServer.start("push", 0, Files.createTempDirectory("push"))
            switches = DeviceStateServer.start("switches", 0, Files.createTempDirectory("switches"))
            System.setProperty("PLATFORM_BASE_URL_PROD", content.baseUrl)
            System.setProperty("PUSH_URL", push.baseUrl)
            System.setProperty("CONFIG_STORE_URL", switches.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            content.stop()
            push.stop()
            switches.stop()
            listOf("PLATFORM_BASE_URL_PROD", "PUSH_URL", "CONFIG_STORE_URL").forEach { System.clearProperty(it) }
        }
    }
}
