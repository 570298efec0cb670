package com.obnomex.app.main.settings

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obnomex.app.engine.policies.ExternalAboPolicy
import com.obnomex.app.entitlements.EntitlementChecker
import com.obnomex.app.usecases.ExternalAboUseCases
import com.obnomex.p4p.core.App
import com.sun.net.httpserver.HttpServer
import delius.klasing.android.R
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Paths

/**
 * The current external subscription in the settings drawer, from log in to log out. The sign-in
 * stand-in signs nobody in; here a sign-in server of the test grants the rights to the publication
 * "CYM" (group 10).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SettingsTestApp::class)
class SubscriptionDrawerTest {

    @Test
    fun theDrawerShowsTheSubscriptionAndItGivesAccessUntilLogout() {
        waitFor("the catalog") { App.get().viewState?.pdfPlaces != null }
        val catalog = App.get().viewState.pdfPlaces
        val policy = App.get().accessPolicy as ExternalAboPolicy
        val view = Robolectric.buildActivity(SettingsHostActivity::class.java).setup().get().screen().requireView()
        fun shown(id: Int) = view.findViewById<View>(id).visibility == View.VISIBLE
        assertTrue(shown(R.id.settings_login))
        assertFalse(shown(R.id.settings_loggedUser_container))
        assertFalse(policy.hasDocAccess(catalog.findIssue(1002)))

        ExternalAboUseCases.Login(policy)("reader@example.org", "secret")
        waitFor("the subscription in the drawer") { shown(R.id.settings_loggedUser_container) }
        assertEquals("reader@example.org", view.findViewById<TextView>(R.id.settings_loggedUser_email).text.toString())
        assertFalse(shown(R.id.settings_login))
        assertTrue(policy.hasDocAccess(catalog.findIssue(1002)))
        assertFalse(policy.hasDocAccess(catalog.findIssue(2001)))
        // kept over a restart of the app
        assertEquals("reader@example.org", (ExternalAboPolicy().getFirstValidExternalAbo() as EntitlementChecker).username)

        view.findViewById<View>(R.id.settings_logout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        waitFor("the login entry again") { shown(R.id.settings_login) }
        assertFalse(shown(R.id.settings_loggedUser_container))
        assertFalse(policy.hasDocAccess(catalog.findIssue(1002)))
    }

    companion object {
        private lateinit var content: ContentServer
        private lateinit var signIn: HttpServer

        @BeforeClass
        @JvmStatic
        fun startServers() {
            content = ContentServer.start(0, Paths.get("stubs/data"))
            signIn = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
                createContext("/login") { exchange ->
                    val body = """{"rights": ["CYM_print_2024_3"]}""".toByteArray()
                    exchange.sendResponseHeaders(200, body.size.toLong())
                    exchange.responseBody.use { it.write(body) }
                }
                start()
            }
            System.setProperty("PLATFORM_BASE_URL_PROD", content.baseUrl)
            System.setProperty("SSO_URL", "http://127.0.0.1:${signIn.address.port}")
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            content.stop()
            signIn.stop(0)
            System.clearProperty("SSO_URL")
        }
    }
}
