/*
 * Robolectric tests that start the app as the launcher does and follow it through boarding or
 * straight to the main screen, then into the drawer, the kiosk search and the PDF and EPUB
 * readers. Every activity is driven by hand through Robolectric controllers, and waitFor polls the
 * paused main looper until a condition holds. The companion starts the stub content, search and
 * device-id servers once for the whole class and publishes their URLs as system properties before
 * any app reads them. Before each test, the search singleton and the PDF reader's search URL are
 * cleared and normal permissions are granted. After each test, the app's init is awaited and the
 * static event bus listeners are cleared, so nothing one test's app registered reaches the next.
 */
package com.obnomex.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnomex.app.base.BaseIssueViewHolder
import com.obnomex.app.epubreader.DKEpubReaderActivity
import com.obnomex.app.main.kiosk.model.SwimLaneType
import com.obnomex.app.pdfreader.DKPdfReaderActivity
import com.obnomex.p4p.tmgs.TMGSManager
import com.obnomex.pdf.PdfReaderConfig
import com.obnomex.events.EventBus
import org.junit.After
import org.junit.Before
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obnomex.app.engine.policies.AppInitPolicy
import com.obnomex.app.engine.policies.IssueActionHandler
import app.coroutines.AppCoroutines
import com.obnomex.app.main.LauncherActivity
import com.obnomex.app.repository.AppInitRepository
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.ViewState
import delius.klasing.android.R
import lib.reader.base.model.issues.CatalogTestApp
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
import org.robolectric.android.controller.ActivityController
import start.AppStart
import stubs.SearchServer
import stubs.DeviceIdServer
import java.nio.file.Files
import java.nio.file.Paths
import java.time.Duration

/** The app's start: launcher -> splash -> boarding or main, the main shell, the version text. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {

    /**
     * Robolectric builds a new application for each test, so this getter returns the current
     * test's app and must not be cached across tests.
     */
    private val app get() = RuntimeEnvironment.getApplication() as BaseApp

    /** Runs the looper (and draws the front activity, which drives the drawer's slide) until [condition]. */
    fun waitFor(what: String, condition: () -> Boolean) {
        // The deadline is wall-clock time. The looper's own clock moves 50 ms per round no matter
        // how long a round really takes.
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            // The main looper is paused under Robolectric, so delayed posts only run when its
            // clock is advanced like this.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Bitmap.createBitmap rejects a zero width or height, and the decor view can still be
            // 0×0 before its first layout, hence coerceAtLeast(1).
            app.currentActivity?.window?.decorView?.let { it.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(it.width.coerceAtLeast(1), it.height.coerceAtLeast(1), android.graphics.Bitmap.Config.ARGB_8888))) }
            // The condition is checked before the deadline, so a condition that becomes true in
            // the last round still passes.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // The real sleep gives background threads (stub server calls, disk work) time to move
            // between looper rounds.
            Thread.sleep(10)
        }
    }

    /**
     * The cast fails with an exception if the fragment at [host] is missing or is not a
     * NavHostFragment, which makes a wrong layout id show up at once.
     */
    fun navController(activity: FragmentActivity, host: Int): NavController =
        (activity.supportFragmentManager.findFragmentById(host) as NavHostFragment).navController

    /** Starts the app as the launcher does. */
    private fun launch(): LauncherActivity {
        // The intent comes from the manifest's launcher entry, and !! fails the test if the
        // package has none.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // This checks that the manifest really names LauncherActivity as the entry point, rather
        // than the test picking it.
        assertEquals(LauncherActivity::class.java.name, intent.component!!.className)
        // setup() runs create, start, post-create, resume and visible, so the launcher's first
        // fragment is already committed on return.
        return Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
    }

    /**
     * Only the activity is returned. Its controller is dropped, so nothing destroys it before the
     * test ends.
     */
    fun mainActivity(): MainActivity = mainScreen().get()

    /** Runs the launcher until it starts an activity and starts that one. */
    fun mainScreen(): ActivityController<MainActivity> {
        // The controller is kept here, unlike in launch(), so the launcher can be torn down once
        // it has started the next activity.
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        // Boarding must already be marked as shown, or the launcher stays on the boarding screen
        // and this wait times out.
        val started = started()
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        launcher.pause().stop().destroy() // the new task clears the launcher's
        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup()
        // Running the posted work lets the main screen's navigation and its first fragments settle
        // before callers inspect them.
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /**
     * The stored flag is the inverse of [shown]. commit() writes synchronously, so the value is in
     * place before the launcher reads it.
     */
    fun boardingShown(shown: Boolean) =
        app.getSharedPreferences("appSettings", Context.MODE_PRIVATE).edit().putBoolean("spShouldShowBoarding", !shown).commit()

    /** The search service is a static of the app's core: each test's app starts its own, and gives the PDF reader its server. */
    @Before
    fun resetSearch() {
        // Reflection sets the private static "instance" field to null (the receiver is null
        // because the field is static), so the next access creates a fresh instance.
        TMGSManager::class.java.getDeclaredField("instance").run { isAccessible = true; set(null, null) }
        // This clears the value the previous test's search service left on the shared PDF config
        // singleton.
        PdfReaderConfig.getInstance().serverSearchUrl = null
    }

    /** The manifest's normal permissions are granted at install, as the start command's runner does. */
    @Before
    fun install() = AppStart.grantNormalPermissions(app)

    /**
     * The event bus is a static of the app's core: what a test's app registered leaves it with the test,
     * and so does the end of its init (posted later, its result would reach the next test's app).
     */
    @After
    fun forgetListeners() {
        // Every test passes through this wait, including the tests that never open an activity.
        waitFor("the end of the app's init") { app.viewState != null }
        (EventBus::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** The next activity the app starts, once it is started. */
    fun started(): Intent {
        var started: Intent? = null
        // nextStartedActivity removes the intent from the shadow's queue, so the intent is
        // captured in the same call that tests it.
        waitFor("an activity to be started") { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        // The loop only exits once started has been set, so the !! cannot fail here.
        return started!!
    }

    /** The kiosk tile of [issueId] in [lane] (scrolled into view). */
    fun tile(main: MainActivity, lane: SwimLaneType, issueId: Int): BaseIssueViewHolder {
        // The outer list holds one row per swim lane. The test assumes a lane's adapter position
        // equals its enum ordinal.
        val lanes = main.findViewById<RecyclerView>(R.id.swimLanesList)
        var tile: BaseIssueViewHolder? = null
        waitFor("the tile of $issueId") {
            // Scrolling on every round makes the lane's row get bound. Until it is bound,
            // findViewHolderForAdapterPosition returns null.
            lanes.scrollToPosition(lane.ordinal)
            val list = lanes.findViewHolderForAdapterPosition(lane.ordinal)?.itemView?.findViewById<RecyclerView>(R.id.swimLane_list)
            // Only the inner list's attached children are searched, so the tile must be among
            // those laid out. The cast fails if any child has another holder type.
            tile = list?.let { l -> (0 until l.childCount).map { l.getChildViewHolder(l.getChildAt(it)) as BaseIssueViewHolder }.find { it.issue.id == issueId } }
            tile != null
        }
        // The non-null check passed inside waitFor, so the !! holds.
        return tile!!
    }

    @Test
    fun firstRunShowsBoardingWhoseCloseOpensTheMainScreen() {
        // No boarding flag has been written, so this is a first run and the launcher goes to
        // boarding.
        val launcher = launch()
        val controller = navController(launcher, R.id.launcher_host_fragment)
        waitFor("the boarding screen") { controller.currentDestination?.id == R.id.navigation_boarding }

        launcher.findViewById<View>(R.id.boarding_close_btn).performClick()
        // Running the looper lets the click's navigation and activity start complete, so the
        // intent can be read below without polling.
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // The clear-task flag removes the launcher from the back stack.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // The default passed here is true, so the assertion only passes if the close button
        // explicitly wrote false.
        assertFalse(app.getSharedPreferences("appSettings", Context.MODE_PRIVATE).getBoolean("spShouldShowBoarding", true))
    }

    /**
     * This method-level qualifier replaces the class's phone-sized screen with a tablet width,
     * which selects the tablet resources.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-xhdpi")
    fun onATabletTheBoardingShowsTheCoversItSlidesIn() {
        val launcher = launch()
        waitFor("the boarding screen") { navController(launcher, R.id.launcher_host_fragment).currentDestination?.id == R.id.navigation_boarding }
        for (id in listOf(R.id.boarding_cover_9, R.id.boarding_cover_10, R.id.boarding_left_bottom_covers, R.id.boarding_right_bottom_covers))
            // isShown is true only when the view and all its ancestors are visible and attached,
            // not merely present in the layout.
            assertTrue(launcher.findViewById<View>(id).isShown)
    }

    @Test
    fun laterRunGoesToTheMainScreenWithTheKioskTab() {
        boardingShown(true)
        val main = mainActivity()
        // The nav graph's destination, the bottom bar's selection and the item views' selected
        // state are checked separately, because each can disagree with the others.
        assertEquals(R.id.navigation_kiosk, navController(main, R.id.main_nav_host_fragment).currentDestination?.id)
        assertEquals(R.id.navigation_kiosk, main.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId)
        assertTrue(main.findViewById<View>(R.id.navigation_kiosk).isSelected)
        assertFalse(main.findViewById<View>(R.id.navigation_settings).isSelected)
    }

    @Test
    fun settingsTabOpensTheDrawerWhoseScreensOpenInItAndBackPopsThenCloses() {
        boardingShown(true)
        val main = mainActivity()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The settings tab opens the drawer at the END edge instead of switching the main graph's
        // destination.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).findViewById<View>(R.id.navigation_settings).performClick()
        // The drawer slides open, and the draws in waitFor drive that slide to its end.
        waitFor("the drawer to open") { drawer.isDrawerOpen(GravityCompat.END) }

        // The drawer has its own nav host, independent of the main tabs' host.
        assertEquals(R.id.fragment_settings, navController(main, R.id.drawer_nav_host_fragment).currentDestination?.id)
        // the tab screen stays the kiosk
        assertEquals(R.id.navigation_kiosk, navController(main, R.id.main_nav_host_fragment).currentDestination?.id)

        // a settings screen opens in the drawer; back returns to the settings, then closes the drawer
        main.findViewById<View>(R.id.settings_pushActivation).performClick()
        waitFor("the push settings") { navController(main, R.id.drawer_nav_host_fragment).currentDestination?.id == R.id.fragment_push_notifications }
        // The first back press pops the drawer's nav stack and leaves the drawer open.
        main.onBackPressed()
        waitFor("the settings again") { navController(main, R.id.drawer_nav_host_fragment).currentDestination?.id == R.id.fragment_settings }
        assertTrue(drawer.isDrawerOpen(GravityCompat.END))
        main.onBackPressed()
        // isDrawerVisible only turns false once the drawer is fully closed, which is stricter than
        // isDrawerOpen.
        waitFor("the drawer to close") { !drawer.isDrawerVisible(GravityCompat.END) }
        // The second back press closes the drawer instead of finishing the activity.
        assertFalse(main.isFinishing)
    }

    @Test
    fun laterRunFromTheCacheLeavesTheSplashWhileOnline() {
        // The first init starts without any activity being opened, and its result is what fills
        // the cache the second init reads.
        waitFor("the first init") { app.viewState != null }
        // a new start finds the cache of the first: fast init, then the full init from the server
        val policy = AppInitPolicy()
        // The repository is wired by hand from the running app's policies. The casts assume the
        // app's concrete policy classes.
        val repository = AppInitRepository(policy, app.networkPolicy, app.accessPolicy as com.obnomex.app.engine.policies.ExternalAboPolicy,
            app.userIdPolicy, com.obnomex.app.search.TmgsArticleHandler(app.issueActionPolicy as IssueActionHandler, app.networkPolicy,
                com.obnomex.app.usecases.AutoArticleOpenUseCase(app.issueActionPolicy as IssueActionHandler, AppCoroutines.createScope())), app.sharedPreferences)
        val published = ArrayList<ViewState?>()
        // observeForever observes without a lifecycle owner, so the values arrive however the
        // activities stand.
        repository.appInitDone.observeForever { published += it }
        shadowOf(Looper.getMainLooper()).idle()
        // LiveData hands its current value to a new observer, so the value replayed on
        // registration is dropped here.
        published.clear()
        policy.start(app)
        waitFor("the init result") { published.isNotEmpty() }
        // single() requires exactly one published state, so an intermediate loading state before
        // the final one would fail the test.
        assertEquals(ViewState.STATE_LOADED, published.single()!!.state)
    }

    @Test
    fun kioskShowsTheServedIssuesAndAFreeOneIsDownloadedAndOpensInThePdfReader() {
        boardingShown(true)
        // Issue 1003 in the bicycles lane is served by the stub content server.
        val tile = tile(mainActivity(), SwimLaneType.BICYCLES, 1003)
        tile.itemView.findViewById<View>(R.id.issue_cover).performClick()

        val reader = started()
        assertEquals(DKPdfReaderActivity::class.java.name, reader.component!!.className)
        // The issue directory is complete before the reader is started, so the download finished
        // first.
        assertTrue(tile.issue.issueDir.isComplete)
        // The reader is built from the started intent, and it stays open after setup.
        assertFalse(Robolectric.buildActivity(DKPdfReaderActivity::class.java, reader).setup().get().isFinishing)
    }

    @Test
    fun aServedBookOpensInTheEpubReader() {
        boardingShown(true)
        tile(mainActivity(), SwimLaneType.BICYCLES_BOOKS, 3001).itemView.findViewById<View>(R.id.issue_cover).performClick()

        val reader = started()
        assertEquals(DKEpubReaderActivity::class.java.name, reader.component!!.className)
        val book = Robolectric.buildActivity(DKEpubReaderActivity::class.java, reader).setup().get()
        // Under Robolectric the loader either reaches its page cache or shows its error text, so
        // the test waits for whichever comes first.
        waitFor("the book or its error") { book.loader.getPageCache() != null || book.findViewById<View>(R.id.epub_errorText).isShown }
        assertEquals("Tour Notes", book.loader.getPageCache()?.title)
        assertFalse(book.findViewById<View>(R.id.epub_errorText).isShown)
    }

    @Test
    fun kioskSearchOpensTheSearchWithoutBarsAQueryListsAHitAndTheKioskTabReturns() {
        boardingShown(true)
        val main = mainActivity()
        val controller = navController(main, R.id.main_nav_host_fragment)
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        main.findViewById<View>(R.id.search_button).performClick()
        // The destination changes before the search fragment's view exists, so the query field is
        // awaited as well.
        waitFor("the search screen") { controller.currentDestination?.id == R.id.navigation_search && main.findViewById<View>(R.id.tmgs_query) != null }
        assertEquals(View.GONE, tabs.visibility)
        // While search is shown, the bottom bar is gone and the drawer cannot be opened.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.END))

        // The IME search action submits the query to the stub search server.
        main.findViewById<EditText>(R.id.tmgs_query).apply { setText("mudguards") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val hits = main.findViewById<RecyclerView>(R.id.tmgs_list)
        waitFor("a hit") { hits.childCount > 0 }
        // The expected title comes from the stub server's data for this query.
        assertEquals("Cycling Monthly – 2024/1", hits.getChildAt(0).findViewById<TextView>(R.id.tmgs_item_title).text.toString())

        tabs.selectedItemId = R.id.navigation_kiosk // reselected: back to the tab's root
        waitFor("the kiosk") { controller.currentDestination?.id == R.id.navigation_kiosk }
        assertEquals(View.VISIBLE, tabs.visibility)
        // Leaving search brings the bottom bar back and unlocks the drawer.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.END))
    }

    @Test
    fun versionTextHasItsFourParts() {
        // The version text combines four values from the test build into one formatted string.
        assertEquals("1.0 (r1 / core 1 / 118)", app.getAppVersion())
    }

    companion object {
        /**
         * These hold the stop actions in the order the servers were started.
         */
        private val stops = ArrayList<() -> Unit>()

        @BeforeClass
        @JvmStatic
        fun startServers() {
            // This path is relative to the working directory the tests run in.
            val data = Paths.get("stubs/data")
            CatalogTestApp.serveContent()
            stops += { CatalogTestApp.stopContent() }
            // Port 0 lets the system pick a free port. The chosen URL goes into the property named
            // by TMGSManager.URL_SETTING.
            SearchServer.start(0, data).let { stops += it::stop; System.setProperty(TMGSManager.URL_SETTING, it.url) }
            // The device-id server keeps its data in a new temporary directory on each run.
            DeviceIdServer.start(0, Files.createTempDirectory("ids")).let { stops += it::stop; System.setProperty("DEVICE_ID_URL", it.baseUrl) }
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            stops.forEach { it() }
            // Both properties are cleared so later test classes do not point at stopped servers.
            listOf(TMGSManager.URL_SETTING, "DEVICE_ID_URL").forEach { System.clearProperty(it) }
        }
    }
}
