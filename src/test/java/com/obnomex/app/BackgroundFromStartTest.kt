/*
 * Exercises work that runs beside the app's screens after a normal start, with each test reaching
 * the main screen through a StartTest helper. The tests then poll dialogs, notifications,
 * services, preferences or server folders. The companion starts the catalog servers and local
 * bookmark, push and switch servers once for the class, and publishes their addresses as system
 * properties. Before each test the search is reset and boardingShown(true) is set; after each
 * test, StartTest drops its listeners.
 */
package com.obnomex.app

import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import android.widget.TextView
import app.bookmarks.aidl.BookmarksService
import app.bookmarks.aidl.CloudBookmarksService
import com.obnomex.app.engine.policies.AppInitPolicy
import com.obnomex.app.main.kiosk.model.SwimLaneType
import com.obnomex.app.pdfreader.DKPdfArticleViewActivity
import com.obnomex.app.pdfreader.DKPdfReaderActivity
import com.obnomex.p4p.autodownload.AutoDownloadService
import com.obnomex.p4p.policies.bookmarks.cloud.Bookmark
import com.obnomex.p4p.policies.bookmarks.cloud.CloudBookmarksPolicy
import com.obnomex.p4p.push.PushMessageHandler
import com.obnomex.pdf.PdfReaderActivity
import delius.klasing.android.R
import lib.platform.core.ui.dialogs.InAppMessageDialog
import lib.reader.base.model.issues.CatalogTestApp
import lib.reader.base.model.issues.IssueDir
import org.json.JSONArray
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.BookmarksServer
import stubs.DeviceStateServer
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor

/** What runs beside the screens, from the start (launcher -> main screen): rating prompt, push popup, push messages, auto download, bookmarks binder, in-app message. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class BackgroundFromStartTest {
    /**
     * A getter, so each use reads the application Robolectric currently holds rather than one
     * captured when the test instance was built.
     */
    private val app get() = RuntimeEnvironment.getApplication() as BaseApp
    private val start = StartTest()

    @After
    fun forgetListeners() = start.forgetListeners()

    @Before
    fun laterRun() {
        start.resetSearch()
        start.boardingShown(true)
    }

    private fun rating() = app.getSharedPreferences("spPopRatingManager", 0)

    /**
     * The rating prompt keeps its state in its own preferences file. spTimeRunningStart is the run
     * time counted so far in milliseconds, read as -1 when absent.
     */
    private fun counter() = rating().getLong("spTimeRunningStart", -1)

    /**
     * Returns the latest AlertDialog only while it still shows, so a dismissed prompt reads as
     * null and the waitFor loops keep polling.
     */
    private fun dialog() = (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }

    private fun message() = dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * Throws if no dialog is showing, so the test fails at the tap rather than later.
     */
    private fun tap(button: Int) = dialog()!!.getButton(button).performClick()

    @Test
    fun afterTheRunTimeTheRatingPromptAsksAndNoLeadsToTheFeedbackEmail() {
        start.mainActivity()
        rating().edit().putLong("spTimeRunningStart", 600_000).commit() // the 10 minutes (the default threshold) counted on earlier runs
        start.waitFor("the prompt") { message() == app.getString(R.string.ratingDialog1Title) }
        // Answering no to the first prompt is expected to bring a second prompt offering feedback.
        // Its positive button starts the mail intent checked below.
        tap(DialogInterface.BUTTON_NEGATIVE)
        start.waitFor("the feedback prompt") { message() == app.getString(R.string.ratingDialog3Msg) }
        tap(DialogInterface.BUTTON_POSITIVE)

        val mail = start.started()
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(listOf("feedback@example.org"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(app.getString(R.string.feedback_technical), mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun theRatingCounterStopsInTheBackgroundAndAnInstallAgainKeepsOneCounter() {
        val main = start.mainScreen()
        // Starting from zero with the main screen up means any growth measured later comes from
        // this test alone.
        rating().edit().putLong("spTimeRunningStart", 0).commit()
        main.pause().stop() // the app in the background
        // Longer than the 5 000 ms one tick adds, so a counter still running in the background
        // would have moved off zero.
        Thread.sleep(5_500)
        assertEquals(0, counter())

        main.start().resume()
        // the prompt installed again: by the main screen after a rotation, by one a notification's tap opens over it
        main.recreate()
        Robolectric.buildActivity(MainActivity::class.java, main.intent).setup()
        main.pause().stop()
        start.waitFor("a tick") { counter() > 0 }
        Thread.sleep(2_000) // a second counter would tick now
        // The total moves in steps of 5 000 ms. Exactly one step after the extra wait means only
        // one counter ran once the screens were rebuilt.
        assertEquals(5_000, counter())
    }

    @Test
    fun afterTheFirstPaymentTheMainScreenOffersThePushSettingsOnce() {
        app.sharedPreferences.edit().putBoolean("spMadeFirstPayment", true).commit() // a purchase succeeded
        val main = start.mainActivity()
        start.waitFor("the offer") { message() == app.getString(R.string.popup_push_title) }
        tap(DialogInterface.BUTTON_POSITIVE)
        start.waitFor("the push settings in the drawer") { main.findViewById<View>(R.id.push_newIssuesSwitch) != null }

        // Kept so the later start can be checked to open no new dialog: after a second of
        // main-looper time, the latest dialog must still be this one.
        val offer = ShadowDialog.getLatestDialog()
        Robolectric.buildActivity(MainActivity::class.java, main.intent).setup() // a later start of the main screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(offer, ShadowDialog.getLatestDialog())
    }

    /**
     * Sends one push message through the handler. The tests read the return value as the
     * notification's id, or -1 when push messages are off.
     */
    private fun receive() = PushMessageHandler.onMessageReceived("p7", "New issue", "Cycling Monthly 3/2024 is out", "open?pdfDocumentId=1003", null, emptyMap())

    /** The intent that a tap on a push message's notification starts, once the user switched push messages on. */
    private fun pushTap(): Intent {
        // the user switches them on (once the state from the push server is known)
        app.pushManager
        start.waitFor("the push state") { app.prefs.contains("spPushesEnabledOnAppLevel") }
        app.pushManager.setPushesEnabledOnAppLevel(true)
        // Receives a message with pushes on, looks its notification up by the returned id, and
        // unwraps the intent its PendingIntent would start.
        return shadowOf(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(receive()).contentIntent).savedIntent
    }

    @Test
    fun aPushMessageIsANotificationOpeningTheScreenInFrontWithTheMessage() {
        val main = start.mainActivity()
        // This message arrives before pushTap turns pushes on, so no notification is posted.
        assertEquals(-1, receive()) // push messages off
        val tap = pushTap()
        // The tap is aimed at the screen in front, here the main screen, and carries the message's
        // title, text and action as extras.
        assertEquals(main.componentName, tap.component)
        assertEquals("New issue", tap.getStringExtra("extraNotificationTitle"))
        assertEquals("Cycling Monthly 3/2024 is out", tap.getStringExtra("extraNotificationDescription"))
        assertEquals("open?pdfDocumentId=1003", tap.getStringExtra("extraNotificationAction"))
    }

    @Test
    fun aPushTappedOverThePdfReaderBringsBackThatReaderOnItsPageWhoseSearchWorks() {
        val main = start.mainActivity()
        // The cover tap starts the PDF reader for issue 1003. start.started() gives that intent,
        // so Robolectric can build the reader from it.
        start.tile(main, SwimLaneType.BICYCLES, 1003).itemView.findViewById<View>(R.id.issue_cover).performClick()
        val reader = Robolectric.buildActivity(DKPdfReaderActivity::class.java, start.started()).setup()
        // Page 2 is chosen so the check after the tap shows that the reader kept its page.
        reader.get().selectRawPageIdx(2, false)
        val tap = pushTap()
        // started as Android does: with launch mode singleTop the activity on top gets it, else a new one comes over it
        val front = if (app.packageManager.getActivityInfo(tap.component!!, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) reader.apply { pause().newIntent(tap).resume() }
            else Robolectric.buildActivity(DKPdfReaderActivity::class.java, tap).also { reader.pause().stop() }.setup()

        // The else branch builds a new activity, so assertSame passes only when the reader's
        // declared launch mode is singleTop.
        assertSame(reader.get(), front.get())
        assertSame(reader.get(), PdfReaderActivity.get())
        assertArrayEquals(intArrayOf(2), reader.get().currRawPageIdx)
        // Search is opened from the top bar and run through the IME search action, as the
        // keyboard's search key would run it. The wait needs at least one hit for the word in this
        // issue.
        val search = reader.get().binding.apply { pdfReaderTopBar.searchButton.performClick() }.pdfReaderSearchOverlay
        search.searchEditText.apply { setText("century") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        start.waitFor("a hit listed") { search.resultsList.childCount > 0 }

        // another issue opened while the reader is on top (a download that opens when done) takes its place
        start.tile(main, SwimLaneType.WATER_SPORTS, 2002).itemView.findViewById<View>(R.id.issue_cover).performClick()
        val other = start.started()
        // Handing the reader another issue's intent while paused is expected to finish it, with a
        // new reader started for the same file path.
        reader.pause().newIntent(other)
        assertTrue(reader.get().isFinishing)
        assertEquals(other.getStringExtra(PdfReaderActivity.EXTRA_PDF_FILE_PATH), start.started().getStringExtra(PdfReaderActivity.EXTRA_PDF_FILE_PATH))
    }

    @Test
    fun aPushTappedOverTheArticleViewLeavesItInFrontAndOpensNoEmptyReader() {
        start.tile(start.mainActivity(), SwimLaneType.BICYCLES, 1003).itemView.findViewById<View>(R.id.issue_cover).performClick()
        val reader = Robolectric.buildActivity(DKPdfReaderActivity::class.java, start.started()).setup()
        // Opening the article view from page 1 puts DKPdfArticleViewActivity on top and stops the
        // reader, so the reader is not in front when the push arrives.
        reader.get().apply { selectRawPageIdx(1, false) }.binding.pdfReaderArticlesButton.performClick()
        Robolectric.buildActivity(DKPdfArticleViewActivity::class.java, start.started()).setup().also { reader.pause().stop() }
        val tap = pushTap()
        assertEquals(reader.get().componentName, tap.component)
        // the article view is on top, so the reader's launch mode does not reuse the reader: a new one starts with the tap
        val closed = Robolectric.buildActivity(DKPdfReaderActivity::class.java, tap).create()
        assertTrue(closed.get().isFinishing)
        // the reader that closed never was the activity in front: a second tap still names the reader below
        closed.destroy()
        assertEquals(reader.get().componentName, pushTap().component)
    }

    /** An auto-download push naming [issues] on Wi-Fi, and the service it starts. */
    private fun autoDownload(issues: String): AutoDownloadService {
        // Reports an active, connected Wi-Fi network before the push arrives, the network state
        // the download is meant to run on.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        PushMessageHandler.onMessageReceived("p1", null, null, "download?pdfDocumentIds=$issues", null, emptyMap())
        // The push starts the service with ACTION_INIT rather than running it, so the test takes
        // that intent and creates and starts the service itself with start id 1.
        val intent = shadowOf(app).nextStartedService
        assertEquals(AutoDownloadService.ACTION_INIT, intent.action)
        return Robolectric.buildService(AutoDownloadService::class.java, intent).create().startCommand(0, 1).get()
    }

    /** The auto download's notice (its foreground notification, then its end notice). */
    private fun notice() = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1)?.extras?.getCharSequence(NotificationCompat.EXTRA_TEXT)?.toString()

    @Test
    fun anAutoDownloadPushDownloadsTheFreeIssueItNamesAndSkipsThePaidOne() {
        start.mainActivity()
        // Looked up before the push, so their download state and folders can be checked once the
        // service ends.
        val free = app.viewState.pdfPlaces.findIssue(1001)
        val paid = app.viewState.pdfPlaces.findIssue(1002)

        val service = autoDownload("1001,1002")
        assertEquals(app.getString(R.string.autoDownloadInitializing), shadowOf(service).lastForegroundNotification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())
        // Both conditions are polled because the download ends asynchronously: the service must
        // stop itself and leave the foreground.
        start.waitFor("the end of the auto download") { shadowOf(service).isStoppedBySelf && shadowOf(service).isForegroundStopped }

        assertEquals(IssueDir.STATE_COMPLETE, free.issueDir.state)
        // The downloaded file must have the same length as the PDF the catalog server hands out
        // from stubs/data.
        assertEquals(File("stubs/data/catalog/10/1001/files/issue.pdf").length(), File(free.dir, "issue.pdf").length())
        assertEquals(IssueDir.STATE_NONE, paid.issueDir.state)
        assertFalse(paid.dir.exists())
        // The skipped issue leaves no folder behind, and the end notice names it through the
        // failure string with its title.
        assertEquals(app.getString(R.string.autoDownloadFailed, paid.title), notice())
    }

    @Test
    fun anAutoDownloadPushNamingNoIssueEndsWithoutNotice() {
        start.mainActivity()
        val service = autoDownload("9999")
        start.waitFor("the end of the auto download") { shadowOf(service).isStoppedBySelf }
        // An id missing from the catalog downloads nothing and must leave no notification under id
        // 1, which notice() reads.
        assertNull(notice())
    }

    @Test
    fun aRefreshWithoutTheServerKeepsTheKioskAndAFreeIssueDownloadsOnceTheServerIsBack() {
        val main = start.mainActivity()
        val loaded = app.viewState
        val free = loaded.pdfPlaces.findIssue(4001)
        // Stopping the content server makes the service's catalog refresh fail. The finally block
        // restarts it on the same port so the later steps and tests reach it again.
        CatalogTestApp.content.stop()
        try {
            // the auto download's refresh fails: the app's state stays and the download is tried with it
            autoDownload("4001")
            start.waitFor("the end notice") { notice() == app.getString(R.string.autoDownloadFailed, free.title) }
            // The same view state object shows the failed refresh did not replace the catalog the
            // main screen shows.
            assertSame(loaded, app.viewState)
        } finally {
            CatalogTestApp.serveContent(CatalogTestApp.content.port)
        }
        // With the server back, a cover tap on the same issue must complete its download, so the
        // earlier failure left nothing that blocks it.
        val tile = start.tile(main, SwimLaneType.BICYCLES, 4001)
        tile.itemView.findViewById<View>(R.id.issue_cover).performClick()
        start.waitFor("the download") { tile.issue.issueDir.isComplete }
    }

    @Test
    fun aBookmarkAddedThroughTheBinderIsReadBackThroughItAndSynchronized() {
        start.mainActivity()
        CloudBookmarksPolicy.reset() // the store of this test's app
        val binder = Robolectric.buildService(CloudBookmarksService::class.java).create().get().onBind(null)
        // as a client in another process gets it: the calls go through parcels
        val bookmarks = BookmarksService.BookmarksServiceStub.asInterface(object : IBinder by binder { override fun queryLocalInterface(descriptor: String) = null })

        // A page 4 bookmark for document 1001 must come back as page 4, both in hasBookmark's JSON
        // and in getBookmarkData's first entry, along with the title set after adding.
        bookmarks.saveBookmark(1001, Bookmark.TYPE_PDF, 4, CloudBookmarksService.ACTION_ADD)
        bookmarks.updateBookmarkTitle(1001, Bookmark.TYPE_PDF, "Cycling Monthly 1/2024")
        assertTrue(bookmarks.hasBookmark(1001, Bookmark.TYPE_PDF, "{\"page\":4}"))
        val read = JSONArray(bookmarks.getBookmarkData(null)).getJSONObject(0)
        assertEquals("Cycling Monthly 1/2024", read.getString("title"))
        assertEquals(4, read.getInt("pageNumber"))
        bookmarks.syncBookmarks()
        // The sync shows up at the server's data folder: some .json file must appear under it.
        start.waitFor("the bookmark at the bookmarks server") { bookmarksData.toFile().walk().any { it.name.endsWith(".json") } }
        bookmarks.saveBookmark(1001, Bookmark.TYPE_PDF, 4, CloudBookmarksService.ACTION_REMOVE)
        // Removing with the same document, type and page must take the count for document 1001
        // back to zero.
        assertEquals(0, bookmarks.getBookmarkCount(1001))
    }

    @Test
    fun aWaitingInAppMessageShowsOverTheMainScreenOnceAndNoMessageShowsNothing() {
        // a message waiting for this device at the life services
        lifeData.resolve("messages/${app.userIdPolicy.deviceId}").toFile().apply { mkdirs() }
            .resolve("m1.json").writeText("""{"title": "News", "html": "<p>Our summer issue is out.</p>"}""")
        // The message file sits in the switch server's folder under this device's id, which the
        // app started next is expected to fetch.
        val main = start.mainScreen()
        fun popup(activity: MainActivity) = activity.supportFragmentManager.findFragmentByTag("inappPopup") as InAppMessageDialog?
        start.waitFor("the message") { popup(main.get())?.view != null }
        val message = popup(main.get())!!
        assertEquals(R.style.AppTheme_ModalFullScreenDialog, message.theme)
        assertEquals("News", message.requireView().findViewById<TextView>(R.id.inapp_title).text.toString())
        message.requireView().findViewById<View>(R.id.inapp_close).performClick()

        // the app's background work done and its answers handled (the confirmation sent)
        val work = app.scheduledExecutor as ThreadPoolExecutor
        // Settled means nothing running or queued on the app's scheduled executor and nothing left
        // on the main looper, so replies to background calls have been handled.
        fun settled() = work.activeCount == 0 && work.queue.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle
        start.waitFor("the confirmation") { popup(main.get()) == null && settled() }
        // a restart: its init (from the cache, then the server's) ends and the messages are fetched; none waits
        main.pause().stop().destroy()
        // A fresh AppInitPolicy is started on the app. Its isFastInit turning false marks the end
        // of the restart's init that the wait below needs.
        val policy = AppInitPolicy().apply { start(app) }
        val later = start.mainActivity()
        start.waitFor("the restart's init and fetches") { !policy.isFastInit && settled() }
        // The closed message must not show again on the new main screen.
        assertNull(popup(later))
    }

    companion object {
        /**
         * Temporary folders kept for the whole class: one for the bookmarks server's storage, and
         * one for the switch server's data, where the in-app message test writes.
         */
        private val bookmarksData = Files.createTempDirectory("bookmarks")
        private val lifeData = Files.createTempDirectory("life")
        /**
         * Stop actions of the servers started below, each run by stopServers.
         */
        private val stops = ArrayList<() -> Unit>()

        @BeforeClass
        @JvmStatic
        fun startServers() {
            StartTest.startServers()
            // Each server binds port 0, then its baseUrl goes into a system property so the app
            // can be pointed at the port it actually got.
            BookmarksServer.start(0, bookmarksData).let { stops += it::stop; System.setProperty(CloudBookmarksPolicy.URL_SETTING, it.baseUrl) }
            DeviceStateServer.start("push", 0, Files.createTempDirectory("push")).let { stops += it::stop; System.setProperty("PUSH_URL", it.baseUrl) }
            DeviceStateServer.start("switches", 0, lifeData).let { stops += it::stop; System.setProperty("CONFIG_STORE_URL", it.baseUrl) }
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            StartTest.stopServers()
            stops.forEach { it() }
            // Clears the properties so later test classes in the same JVM do not reach servers
            // that are already stopped.
            listOf(CloudBookmarksPolicy.URL_SETTING, "PUSH_URL", "CONFIG_STORE_URL").forEach { System.clearProperty(it) }
        }
    }
}
