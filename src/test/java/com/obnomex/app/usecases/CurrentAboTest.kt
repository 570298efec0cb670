package com.obnomex.app.usecases

import com.obnomex.app.engine.policies.ExternalAboPolicy
import com.obnomex.app.entitlements.AutoOpen
import com.obnomex.app.entitlements.EntitlementChecker
import com.obnomex.app.repository.CurrentAboRepository
import com.obnomex.p4p.core.App
import com.sun.net.httpserver.HttpServer
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.ContentServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Paths

/**
 * The current external subscription (settings drawer) after log in and log out. The sign-in stand-in
 * signs nobody in; here a sign-in server of the test grants the rights to the publication "CYM".
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AccountTestApp::class)
class CurrentAboTest {

    @Test
    fun theSubscriptionIsShownAndGivesAccessUntilLogout() {
        waitFor("the catalog") { App.get().viewState?.pdfPlaces != null }
        val catalog = App.get().viewState.pdfPlaces
        val policy = App.get().accessPolicy as ExternalAboPolicy
        val current = CurrentAboRepository(policy)
        val useCases = ExternalAboUseCases(ExternalAboUseCases.GetCurrentAbo(current),
            ExternalAboUseCases.Login(policy), ExternalAboUseCases.Logout(policy))
        val shown = useCases.getCurrent.getCurrentAbo()
        shown.observeForever { }
        assertNull(shown.value)

        useCases.loginUseCase("reader@example.org", "secret")
        waitFor("the check") { useCases.loginUseCase.loadingInProgress.value == false }
        val result = useCases.loginUseCase.onLoginStatusChange.value!!.consume()!!
        assertEquals(AutoOpen.VALID, result.status)
        assertTrue(result.hasRights())
        waitFor("the current subscription") { shown.value != null }
        assertEquals("reader@example.org", shown.value!!.username)
        assertTrue(policy.hasDocAccess(catalog.findIssue(1002)))
        assertFalse(policy.hasDocAccess(catalog.findIssue(2001)))

        // kept over a restart of the app
        val restored = ExternalAboPolicy().getFirstValidExternalAbo() as EntitlementChecker
        assertEquals("reader@example.org", restored.username)

        useCases.logout()
        waitFor("the logout") { shown.value == null }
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
