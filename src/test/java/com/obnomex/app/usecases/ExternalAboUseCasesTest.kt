package com.obnomex.app.usecases

import com.obnomex.app.engine.policies.ExternalAboPolicy
import com.obnomex.app.entitlements.AutoOpen
import com.obnomex.app.entitlements.EntitlementChecker
import com.obnomex.app.main.settings.SettingsTestApp
import com.obnomex.p4p.core.App
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.ContentServer
import stubs.SsoServer
import java.nio.file.Paths

/** Login with an external subscription against the sign-in stand-in (it signs nobody in). */
@RunWith(RobolectricTestRunner::class)
@Config(application = SettingsTestApp::class)
class ExternalAboUseCasesTest {

    private fun policy(): ExternalAboPolicy {
        waitFor("the catalog") { App.get().viewState?.pdfPlaces != null }
        return App.get().accessPolicy as ExternalAboPolicy
    }

    private fun access(policy: ExternalAboPolicy) = App.get().viewState.pdfPlaces.allDocs.map { policy.hasDocAccess(it) }

    /** Logs in and returns what the login screen gets. */
    private fun login(policy: ExternalAboPolicy): EntitlementChecker {
        val login = ExternalAboUseCases.Login(policy)
        login("reader@example.org", "secret")
        assertEquals(true, login.loadingInProgress.value)
        waitFor("the check") { login.loadingInProgress.value == false }
        return login.onLoginStatusChange.value!!.consume()!!
    }

    @Test
    fun loginIsRefusedAndLeavesAccessUnchanged() {
        val policy = policy()
        val before = access(policy)

        val result = login(policy)

        assertEquals(AutoOpen.INVALID, result.status)
        val sent = JSONObject(sso.lastLogin)
        assertEquals("reader@example.org", sent.getString("username"))
        assertEquals("secret", sent.getString("password"))
        assertNull(policy.getFirstValidExternalAbo())
        assertEquals(before, access(policy))
    }

    @Test
    fun loginWithTheServerGoneFailsToCheck() {
        val policy = policy()
        sso.stop()
        val result = try {
            login(policy)
        } finally {
            sso = SsoServer.start(sso.port)
        }

        assertEquals(AutoOpen.FAILED_TO_CHECK, result.status)
        assertNull(policy.getFirstValidExternalAbo())
    }

    companion object {
        private lateinit var content: ContentServer
        private lateinit var sso: SsoServer

        @BeforeClass
        @JvmStatic
        fun startServers() {
            content = ContentServer.start(0, Paths.get("stubs/data"))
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
