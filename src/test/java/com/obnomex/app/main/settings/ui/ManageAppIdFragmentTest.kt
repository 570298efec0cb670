package com.obnomex.app.main.settings.ui

import android.app.Dialog
import android.os.Looper
import android.widget.TextView
import com.obnomex.app.main.settings.SettingsHostActivity
import com.obnomex.p4p.core.App
import delius.klasing.android.R
import com.obnomex.app.main.settings.SettingsTestApp
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.ContentServer
import stubs.DeviceIdServer
import java.nio.file.Files
import java.nio.file.Paths

/** The app id screen (opened from the drawer) against the device-id server: the id of this device, registering and unregistering it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SettingsTestApp::class)
class ManageAppIdFragmentTest {

    private fun open(): ManageAppIdFragment {
        waitFor("the app id of this device") { App.get().userIdPolicy.userId != null }
        // the drawer's row opens the screen
        val activity = Robolectric.buildActivity(SettingsHostActivity::class.java).setup().get()
        activity.screen().requireView().findViewById<TextView>(R.id.settings_manage_app_id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.screen() as ManageAppIdFragment
    }

    private fun text(fragment: ManageAppIdFragment, id: Int) = fragment.requireView().findViewById<TextView>(id).text.toString()

    private fun latestMessage(): String =
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun registersAnIdOfTenOrMoreCharactersWithTheServer() {
        val fragment = open()
        val device = App.get().userIdPolicy.deviceId
        assertEquals(App.get().userIdPolicy.userId.appId, text(fragment, R.id.myAppId_textInput))
        val input = fragment.requireView().findViewById<TextView>(R.id.registerAppId_textInput)

        input.text = "ABCDE"
        fragment.requireView().findViewById<TextView>(R.id.registerAppIdButton).performClick()
        assertEquals(App.get().getString(R.string.settAppIdEnterIdTooShort), latestMessage())

        input.text = "SHARED-ID-01"
        fragment.requireView().findViewById<TextView>(R.id.registerAppIdButton).performClick()
        waitFor("the new id on the screen") { text(fragment, R.id.myAppId_textInput) == "SHARED-ID-01" }
        assertEquals(setOf(device), ids.devicesOf("SHARED-ID-01"))
        assertEquals("", text(fragment, R.id.registerAppId_textInput))
    }

    @Test
    fun unregisteringTheDeviceGivesItAnIdOfItsOwnAndUnregisteringOthersKeepsOnlyIt() {
        val fragment = open()
        val policy = App.get().userIdPolicy
        val shared = policy.userId.appId
        // another device of the user shares the id
        java.net.URL(ids.baseUrl + "/register?device=other-device&appId=$shared").openConnection().apply {
            (this as java.net.HttpURLConnection).requestMethod = "POST"
        }.getInputStream().close()

        fragment.requireView().findViewById<TextView>(R.id.unregister_from_all_devices).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        waitFor("the other device removed") { ids.devicesOf(shared) == setOf(policy.deviceId) }

        fragment.requireView().findViewById<TextView>(R.id.unregister_from_device).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        waitFor("an id of its own") { text(fragment, R.id.myAppId_textInput) != shared }
        assertTrue(ids.devicesOf(shared).isEmpty())
        assertEquals(setOf(policy.deviceId), ids.devicesOf(policy.userId.appId))
    }

    @Test
    fun offlineTheGuardSaysSoAndNothingIsRegistered() {
        val fragment = open()
        val before = App.get().userIdPolicy.userId.appId
        val connectivity = App.get().getSystemService(android.net.ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        fragment.requireView().findViewById<TextView>(R.id.registerAppId_textInput).text = "OFFLINE-ID-01"
        fragment.requireView().findViewById<TextView>(R.id.registerAppIdButton).performClick()
        assertEquals(App.get().getString(R.string.action_guard_offline), latestMessage())
        assertTrue(ids.devicesOf("OFFLINE-ID-01").isEmpty())
        assertEquals(before, App.get().userIdPolicy.userId.appId)
    }

    companion object {
        private lateinit var content: ContentServer
        private lateinit var ids: DeviceIdServer

        @BeforeClass
        @JvmStatic
        fun startServers() {
            content = ContentServer.start(0, Paths.get("stubs/data"))
            ids = DeviceIdServer.start(0, Files.createTempDirectory("deviceids"))
            System.setProperty("PLATFORM_BASE_URL_PROD", content.baseUrl)
            System.setProperty("DEVICE_ID_URL", ids.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            content.stop()
            ids.stop()
            System.clearProperty("PLATFORM_BASE_URL_PROD")
            System.clearProperty("DEVICE_ID_URL")
        }
    }
}
