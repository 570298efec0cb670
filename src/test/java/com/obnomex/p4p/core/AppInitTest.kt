/*
 * Runs the core's app init against the content server, using an app with only base policies. The
 * tests cover a first start, a later start that announces the cached state and then the server's
 * state, and later starts with the server stopped. restart runs a second InitPolicy, and
 * Announcements records each "evAppInitDone" together with the policy's isFastInit flag at that
 * moment. Tests that stop the server restart it on the same port in a finally block, so the
 * class-wide server is back for the next test.
 */
package com.obnomex.p4p.core

import android.os.Looper
import com.obnomex.events.EventBus
import com.obnomex.events.EventListener
import com.obnomex.p4p.policies.images.glide.GlideImagePolicy
import lib.platform.core.policies.access.AccessPolicy
import lib.platform.core.policies.init.InitPolicy
import lib.platform.core.policies.issues.BookmarkOpenPolicy
import lib.platform.core.policies.notifications.NotificationPolicy
import lib.reader.base.model.issues.CatalogTestApp
import lib.reader.core.policy.factory.DefaultCacheFactory
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The core's app init against the content server: first start, later starts from the cache. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppInitTest.CoreApp::class)
class AppInitTest {

    /** The core with its own base policies (the app's policies need the whole app). */
    class CoreApp : App() {
        /**
         * Every factory returns a base policy or a fixed value, so the init can run without the
         * rest of the app.
         */
        override fun createDataSource() = AccessPolicy()
        override fun createAppConfig() = CatalogTestApp.secretsConfig(packageName)
        override fun createAnalytics() = InitPolicy()
        override fun createStorage() = GlideImagePolicy()
        override fun createNavigator() = BookmarkOpenPolicy()
        override fun createNetworkClient() = NotificationPolicy()
        override fun createCacheFactory() = DefaultCacheFactory()
        override fun getAppVersion() = "test"
    }

    /** Records each "evAppInitDone" with whether the init called it a fast (cached) result. */
    private class Announcements(val policy: InitPolicy) : EventListener {
        /**
         * The two lists are appended in the same callback, so index i of states and index i of
         * fast describe the same announcement.
         */
        val states = ArrayList<ViewState?>()
        val fast = ArrayList<Boolean>()
        override fun uiEvent(eventName: String?, data: Any?): Boolean {
            // The event data is cast to ViewState?, so an announcement without a state is kept as
            // null instead of failing.
            states += data as ViewState?
            fast += policy.isFastInit
            return true
        }
    }

    /**
     * Idles the main looper between checks, because the init's results are delivered there. It
     * throws after 10 s.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    private fun app() = RuntimeEnvironment.getApplication() as App

    /** A new start of the init, which starts the full init after the fast one as the app's AppInitPolicy does. */
    private fun restart(app: App): Announcements {
        // Starting the full init from onFastInitDone means that a cached result is followed by a
        // second, server-based announcement.
        val policy = object : InitPolicy() {
            override fun onFastInitDone() = startFullInit()
        }
        val announced = Announcements(policy)
        // The listener is registered before start so that no announcement is missed.
        EventBus.register("evAppInitDone", announced)
        policy.start(app)
        return announced
    }

    @Test
    fun firstStartLoadsTheConfigFromTheServer() {
        val app = app()
        waitFor("the first init") { app.viewState != null }
        val state = app.viewState
        assertTrue(state.isReady)
        assertEquals(1, state.config.companyId)
        assertEquals("support@example.org", state.appData.parameters.optString("supportEmail"))
        // A first start has no cache to announce, so the result is not a fast one.
        assertFalse(app.appInitPolicy.isFastInit)
    }

    @Test
    fun laterStartAnnouncesTheCachedStateThenTheServersWhileOnline() {
        val app = app()
        waitFor("the first init") { app.viewState != null }
        val announced = restart(app)
        // The expected order is the cached state (fast), then the server's state (not fast).
        waitFor("two announcements") { announced.states.size == 2 }

        // the cached state comes first and is marked fast, the server's follows
        assertEquals(listOf(true, false), announced.fast)
        assertEquals(ViewState.STATE_LOADED_FROM_CACHE, announced.states[0]!!.state)
        assertEquals(ViewState.STATE_LOADED, announced.states[1]!!.state)
        assertTrue(announced.states.all { it!!.isReady })
    }

    @Test
    fun laterStartWithoutServerEndsWithTheCachedState() {
        val app = app()
        waitFor("the first init") { app.viewState != null }
        // The server is restarted in the finally block on the port it had, so the base URL stays
        // valid for the tests that follow.
        CatalogTestApp.content.stop()
        val announced: Announcements
        try {
            announced = restart(app)
            // With no server, the test waits until an announcement that is not fast arrives. Its
            // state still holds the config read from the cache, with companyId 1.
            waitFor("the cached state announced as final") { announced.fast.lastOrNull() == false }
        } finally {
            CatalogTestApp.serveContent(CatalogTestApp.content.port)
        }
        assertTrue(announced.states.last()!!.isReady)
        assertEquals(1, announced.states.last()!!.config.companyId)
    }

    @Test
    fun firstStartWithoutServerAnnouncesAStateWithoutConfig() {
        val app = app()
        waitFor("the first init") { app.viewState != null }
        CatalogTestApp.content.stop()
        try {
            // as on a first start: no cache, no state
            app.filesDir.resolve("init-cache").deleteRecursively()
            app.viewState = null
            val announced = restart(app)
            waitFor("an announcement") { announced.states.isNotEmpty() }
            assertFalse(announced.states[0]!!.isReady)
            // Without a cache or a server there is no config, so the state is STATE_FAILED and not
            // ready.
            assertEquals(ViewState.STATE_FAILED, announced.states[0]!!.state)
        } finally {
            CatalogTestApp.serveContent(CatalogTestApp.content.port)
        }
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = CatalogTestApp.serveContent()

        @AfterClass
        @JvmStatic
        fun stopServer() = CatalogTestApp.stopContent()
    }
}
