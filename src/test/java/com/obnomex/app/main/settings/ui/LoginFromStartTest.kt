/*
 * Robolectric tests of the login screen reached on a first run: login() sets the boarding flag in
 * shared preferences, launches LauncherActivity, waits for boarding and the config, then follows
 * boarding's login button. A content server and an SsoServer start once for the class on free
 * ports and are wired in through system properties. The SsoServer signs nobody in, so tests check
 * the refusal message, that the request went out with the user name, and that access stays as
 * before. withTheServerGoneTheCheckFails stops the server and restarts it on the same port,
 * keeping the URL set in startServers valid for the tests after it.
 */
package com.obnomex.app.main.settings.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.obnomex.app.BaseApp
import com.obnomex.app.StartTest
import com.obnomex.app.engine.policies.ExternalAboPolicy
import com.obnomex.app.main.LauncherActivity
import com.obnomex.events.EventBus
import com.obnomex.events.EventListener
import delius.klasing.android.R
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.ContentServer
import stubs.SsoServer
import java.nio.file.Paths

/**
 * Log in with a subscription account from the start (launcher -> boarding -> "log in") against the
 * sign-in stand-in, which signs nobody in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LoginFromStartTest {

    private val app get() = RuntimeEnvironment.getApplication() as BaseApp

    private val start = StartTest()

    @After
    fun forgetListeners() = start.forgetListeners()

    /**
     * The launcher's own nav host, which holds both the boarding and the login destinations.
     */
    private fun controller(activity: FragmentActivity) = start.navController(activity, R.id.launcher_host_fragment)

    /** First run: the boarding screen, then its "log in". */
    private fun login(): LauncherActivity {
        // commit() writes synchronously, so the flag is stored before the launcher reads it.
        app.getSharedPreferences("appSettings", Context.MODE_PRIVATE).edit().putBoolean("spShouldShowBoarding", true).commit()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup() carries the activity through create, start and resume, using the same intent the
        // launcher icon would send.
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
        start.waitFor("the boarding screen") { controller(launcher).currentDestination?.id == R.id.navigation_boarding }
        // Also wait for the app config, so the login screen runs with it loaded.
        start.waitFor("the app config") { app.viewState?.config != null }
        launcher.findViewById<View>(R.id.boarding_login_btn).performClick()
        start.waitFor("the login screen") { controller(launcher).currentDestination?.id == R.id.navigation_login && launcher.findViewById<View>(R.id.login_button) != null }
        return launcher
    }

    private fun type(activity: FragmentActivity, email: String, password: String) {
        activity.findViewById<TextView>(R.id.login_email_textInput).text = email
        activity.findViewById<TextView>(R.id.login_password_textInput).text = password
        activity.findViewById<View>(R.id.login_button).performClick()
    }

    private fun message(): String? =
        (ShadowDialog.getLatestDialog() as Dialog?)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun anEmptyPasswordIsRefusedOnTheScreen() {
        val launcher = login()
        type(launcher, "empty@example.org", "")
        // Runs the work posted to the main looper; the empty password check answers on the screen
        // itself, with no server round trip.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.login_message_empty), message())
        // nothing was sent
        assertFalse(sso.lastLogin.orEmpty().contains("empty@example.org"))
    }

    @Test
    fun theStandInRefusesTheLoginAndAccessStaysAsItWas() {
        val launcher = login()
        val policy = app.accessPolicy as ExternalAboPolicy
        // Access to every document before the attempt, so the refusal can be shown to change
        // nothing.
        val before = app.viewState.pdfPlaces.allDocs.map { policy.hasDocAccess(it) }

        type(launcher, "reader@example.org", "secret")
        start.waitFor("the answer") { message() == app.getString(R.string.login_message_invalid) }

        // The request body is JSON whose "username" field carries the typed email.
        assertEquals("reader@example.org", JSONObject(sso.lastLogin).getString("username"))
        // The progress indicator is hidden again once the answer arrives.
        assertEquals(View.GONE, launcher.findViewById<View>(R.id.login_progress).visibility)
        // No external subscription is stored after a refusal.
        assertNull(policy.getFirstValidExternalAbo())
        assertEquals(before, app.viewState.pdfPlaces.allDocs.map { policy.hasDocAccess(it) })
    }

    @Test
    fun withTheServerGoneTheCheckFails() {
        val launcher = login()
        val failed = ArrayList<Any?>()
        val listener = object : EventListener {
            override fun uiEvent(eventName: String?, data: Any?): Boolean = failed.add(data)
        }
        EventBus.register("evExternalAboCheckStatusFailedToCheck", listener)
        // With the server stopped the request cannot connect, so the check fails instead of being
        // refused.
        sso.stop()
        try {
            type(launcher, "reader@example.org", "secret")
            start.waitFor("the answer") { message() == app.getString(R.string.login_message_invalid) }
        } finally {
            // Restarted on the same port in finally, so even a failed wait leaves SSO_URL pointing
            // at a running server for the tests after this one.
            sso = SsoServer.start(sso.port)
        }
        // Exactly one failure event is posted for the single attempt.
        assertEquals(1, failed.size)
        assertNull((app.accessPolicy as ExternalAboPolicy).getFirstValidExternalAbo())
    }

    @Test
    fun forgotPasswordOpensTheSignInPage() {
        val launcher = login()
        launcher.findViewById<View>(R.id.login_forgotPassword).performClick()
        // Idle the main looper so the tap's posted work runs and the intent is started.
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity takes the next intent the application started.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The forgot-password link opens a path under the sign-in server's base URL.
        assertEquals(Uri.parse(sso.baseUrl + "/forgot-password"), started.data)
    }

    @Test
    fun backFromTheLoginReturnsToTheBoarding() {
        val launcher = login()
        // Back goes through the dispatcher, which must pop the login destination and return to
        // boarding.
        launcher.onBackPressedDispatcher.onBackPressed()
        start.waitFor("the boarding screen again") { controller(launcher).currentDestination?.id == R.id.navigation_boarding }
    }

    companion object {
        private lateinit var content: ContentServer
        private lateinit var sso: SsoServer

        @BeforeClass
        @JvmStatic
        fun startServers() {
            content = ContentServer.start(0, Paths.get("stubs/data"))
            // Port 0 lets the system choose; sso.port keeps the chosen port for the restart in
            // withTheServerGoneTheCheckFails.
            sso = SsoServer.start(0)
            System.setProperty("PLATFORM_BASE_URL_PROD", content.baseUrl)
            System.setProperty("SSO_URL", sso.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            content.stop()
            sso.stop()
            System.clearProperty("SSO_URL")
        }
    }
}
