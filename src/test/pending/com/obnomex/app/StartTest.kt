package com.obnomex.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obnomex.app.engine.policies.AppInitPolicy
import com.obnomex.app.main.LauncherActivity
import com.obnomex.app.repository.AppInitRepository
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.ViewState
import delius.klasing.android.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.ContentServer
import java.nio.file.Paths
import java.time.Duration

/** The app's start: launcher -> splash -> boarding or main, the main shell, the version text. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {

    private val app get() = RuntimeEnvironment.getApplication() as BaseApp

    /** Runs the looper (and draws the front activity, which drives the drawer's slide) until [condition]. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            app.currentActivity?.window?.decorView?.let { it.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(it.width.coerceAtLeast(1), it.height.coerceAtLeast(1), android.graphics.Bitmap.Config.ARGB_8888))) }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    private fun navController(activity: FragmentActivity, host: Int): NavController =
        (activity.supportFragmentManager.findFragmentById(host) as NavHostFragment).navController

    /** Starts the app as the launcher does. */
    private fun launch(): LauncherActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LauncherActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
    }

    /** Runs the launcher until it starts an activity and starts that one. */
    private fun mainActivity(): MainActivity {
        launch()
        var started: Intent? = null
        waitFor("the main activity to be started") { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        assertEquals(MainActivity::class.java.name, started!!.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    private fun boardingShown(shown: Boolean) =
        app.getSharedPreferences("appSettings", Context.MODE_PRIVATE).edit().putBoolean("spShouldShowBoarding", !shown).commit()

    @Test
    fun firstRunShowsBoardingWhoseCloseOpensTheMainScreen() {
        val launcher = launch()
        val controller = navController(launcher, R.id.launcher_host_fragment)
        waitFor("the boarding screen") { controller.currentDestination?.id == R.id.navigation_boarding }

        launcher.findViewById<View>(R.id.boarding_close_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(app.getSharedPreferences("appSettings", Context.MODE_PRIVATE).getBoolean("spShouldShowBoarding", true))
    }

    @Test
    fun laterRunGoesToTheMainScreenWithTheKioskTab() {
        boardingShown(true)
        val main = mainActivity()
        assertEquals(R.id.navigation_kiosk, navController(main, R.id.main_nav_host_fragment).currentDestination?.id)
        assertEquals(R.id.navigation_kiosk, main.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId)
        assertTrue(main.findViewById<View>(R.id.navigation_kiosk).isSelected)
        assertFalse(main.findViewById<View>(R.id.navigation_settings).isSelected)
    }

    @Test
    fun settingsTabOpensTheDrawerAndBackClosesIt() {
        boardingShown(true)
        val main = mainActivity()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).findViewById<View>(R.id.navigation_settings).performClick()
        waitFor("the drawer to open") { drawer.isDrawerOpen(GravityCompat.END) }

        assertEquals(R.id.fragment_settings, navController(main, R.id.drawer_nav_host_fragment).currentDestination?.id)
        // the tab screen stays the kiosk
        assertEquals(R.id.navigation_kiosk, navController(main, R.id.main_nav_host_fragment).currentDestination?.id)

        main.onBackPressed()
        waitFor("the drawer to close") { !drawer.isDrawerVisible(GravityCompat.END) }
        assertFalse(main.isFinishing)
    }

    @Test
    fun laterRunFromTheCacheLeavesTheSplashWhileOnline() {
        waitFor("the first init") { app.viewState != null }
        // a new start finds the cache of the first: fast init, then the full init from the server
        val policy = AppInitPolicy()
        val repository = AppInitRepository(policy, app.networkPolicy, app.accessPolicy as com.obnomex.app.engine.policies.ExternalAboPolicy,
            app.userIdPolicy, com.obnomex.app.search.TmgsArticleHandler(), app.sharedPreferences)
        val published = ArrayList<ViewState?>()
        repository.appInitDone.observeForever { published += it }
        shadowOf(Looper.getMainLooper()).idle()
        published.clear()
        policy.start(app)
        waitFor("the init result") { published.isNotEmpty() }
        assertEquals(ViewState.STATE_LOADED, published.single()!!.state)
    }

    @Test
    fun versionTextHasItsFourParts() {
        assertEquals("1.0 (r1 / core 1 / 118)", app.getAppVersion())
    }

    companion object {
        private lateinit var server: ContentServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ContentServer.start(0, Paths.get("stubs/data"))
            System.setProperty("PLATFORM_BASE_URL_PROD", server.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty("PLATFORM_BASE_URL_PROD")
        }
    }
}
