/*
 * Runs the search fragment inside a bare host activity under Robolectric and checks what it lists
 * and where a tapped hit leads. The content and search servers start once for the class, and their
 * URLs are handed on as system properties. Before each test the catalog is awaited and TMGSManager
 * gets a TmgsArticleHandler built on the app's IssueActionHandler. Tests call open with fragment
 * arguments, then search to type a query and wait for the answer, then rows to read the laid-out
 * list. openFirstHit taps the first row and returns the reader it started, or null when a dialog
 * or navigation came instead.
 */
package com.obnomex.app.main.tmgs

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.coroutines.AppCoroutines
import com.obnomex.app.engine.policies.IssueActionHandler
import com.obnomex.app.navigation.NavigateToDestinationEvent
import com.obnomex.app.navigation.NavigationManager
import com.obnomex.app.search.TmgsArticleHandler
import com.obnomex.app.usecases.AutoArticleOpenUseCase
import com.obnomex.pdf.PdfReaderActivity
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.P4PBaseActivity
import com.obnomex.p4p.tmgs.TMGSManager
import delius.klasing.android.R
import lib.reader.base.model.issues.CatalogTestApp
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.ContentServer
import stubs.SearchServer
import java.io.File
import java.nio.file.Paths

/**
 * The search screen, hosted by a test activity, with the app's search policy (TmgsArticleHandler)
 * and issue actions (IssueActionHandler), against the content and search servers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SearchScreenTest.SearchApp::class)
class SearchScreenTest {
    class HostActivity : P4PBaseActivity()

    /** The catalog core with the app's issue actions, as BaseApp makes them. */
    class SearchApp : CatalogTestApp() {
        /**
         * Kept on the app so the paywall test can read the last event the issue actions sent, by
         * casting App.get() to SearchApp.
         */
        val navigation = NavigationManager()
        /**
         * startSearch casts App.get().issueActionPolicy to IssueActionHandler, and the paywall
         * test expects its events in the field above, so both rely on this navigator sharing that
         * NavigationManager.
         */
        override fun createNavigator() = IssueActionHandler(navigation)
    }

    @Before
    fun startSearch() {
        // Polls until the view state holds pdfPlaces. The handler set up below and the findIssue
        // calls in the tests need the catalog loaded.
        waitFor("the catalog") { App.get().viewState?.pdfPlaces != null }
        val actions = App.get().issueActionPolicy as IssueActionHandler
        // Runs before every test, so each test's app gets a handler wired to its own issue actions
        // and network policy, with a fresh coroutine scope for opening articles automatically.
        TMGSManager.init(TmgsArticleHandler(actions, App.get().networkPolicy, AutoArticleOpenUseCase(actions, AppCoroutines.createScope())))
    }

    /**
     * Set by open. openFirstHit and the download test read the activities started from it, so open
     * must come first.
     */
    private lateinit var activity: HostActivity

    private fun open(vararg args: Pair<String, Any>): View {
        activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = DKTMGSSearchFragment().apply { arguments = bundleOf(*args) }
        // commitNow rather than commit, so the fragment's view exists when requireView is called
        // on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.requireView()
    }

    /** Types [query] and presses the keyboard's search key; returns when the search answered. */
    private fun search(screen: View, query: String) {
        val field = screen.findViewById<EditText>(R.id.tmgs_query)
        field.setText(query)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The progress view going away is taken as the sign that the search server answered.
        waitFor("the search") { screen.findViewById<View>(R.id.tmgs_progress).visibility == View.GONE }
        // Runs the work the answer posted to the main thread, such as list and empty-text updates,
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The shown rows: title, page, text; the date and the arrow only when the row shows them. */
    private fun rows(screen: View): List<List<String>> {
        val list = screen.findViewById<RecyclerView>(R.id.tmgs_list)
        // A hidden list gives no rows, so a search with no hits and one that shows nothing both
        // read as empty here.
        if (list.visibility != View.VISIBLE) return emptyList()
        // A RecyclerView creates its row views only when laid out. At 480 by 800 pixels, only the
        // rows that fit are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            // The id order fixes the column order, and hidden views are dropped, so a row's length
            // tells whether date and arrow are shown. The accessory is not a TextView, so it reads
            // as "arrow". A hit showing title, page and text only gives three entries.
            listOf(R.id.tmgs_item_title, R.id.tmgs_item_page, R.id.tmgs_item_text, R.id.tmgs_item_date, R.id.tmgs_item_accessory)
                .filter { row.findViewById<View>(it).visibility == View.VISIBLE }
                .map { (row.findViewById<View>(it) as? TextView)?.text?.toString() ?: "arrow" }
        }
    }

    @Test
    fun aWordOnPageTwoOfAnIssueListsThatIssueAndPage() {
        val screen = open("TMGS_PDF_GROUPS" to "10,20")
        search(screen, "Mudguards")

        val rows = rows(screen)
        assertEquals(1, rows.size)
        assertEquals(listOf("Cycling Monthly – 2024/1", "Page 1"), rows[0].take(2)) // the PDF's page 2, labelled as the reader labels it
        // Three entries mean neither a date nor an arrow is shown on this row.
        assertEquals(3, rows[0].size)
        assert(rows[0][2].contains("lights, mudguards and a warm layer")) { rows[0][2] }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tmgs_empty).visibility)
    }

    @Test
    fun aWordOnNoPageShowsTheEmptyTextAndAnEmptyQueryShowsNothing() {
        val screen = open()
        search(screen, "submarine")

        assertEquals(emptyList<List<String>>(), rows(screen))
        val empty = screen.findViewById<TextView>(R.id.tmgs_empty)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals("No article found for “submarine”.", empty.text.toString())

        // A query of spaces only hides both the empty text and the list, rather than reporting no
        // hits.
        search(screen, "  ")
        assertEquals(View.GONE, empty.visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tmgs_list).visibility)
    }

    @Test
    fun aSingleGroupArgumentSearchesOnlyThatGroup() {
        val screen = open("TMGS_PDF_GROUP" to 20)
        search(screen, "mudguards")
        // The word found in the first test yields nothing once only group 20 is searched.
        assertEquals(emptyList<List<String>>(), rows(screen))

        search(screen, "the")
        val rows = rows(screen)
        assert(rows.isNotEmpty() && rows.all { it[0].startsWith("Harbour and Sea – ") }) { rows.toString() }
    }

    /** Picks the first hit and returns the reader it started (null when none was started). */
    private fun openFirstHit(screen: View): PdfReaderActivity? {
        // Called for its layout side effect: without it the list has no child to click.
        rows(screen)
        screen.findViewById<RecyclerView>(R.id.tmgs_list).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity also consumes the intent. Null means the tap led to a dialog or to
        // navigation instead of a reader.
        val started = shadowOf(activity).nextStartedActivity ?: return null
        return Robolectric.buildActivity(PdfReaderActivity::class.java, started).setup().get()
    }

    @Test
    fun aHitOfADownloadedIssueOpensThePdfReaderAtItsPage() {
        val issue = App.get().viewState.pdfPlaces.findIssue(1001)
        issue.downloadController.startDownload()
        waitFor("the download") { issue.issueDir.isComplete }
        val screen = open()
        search(screen, "mudguards")

        val reader = openFirstHit(screen)!!

        assertEquals(File(issue.dir, "issue.pdf").path, reader.intent.getStringExtra(PdfReaderActivity.EXTRA_PDF_FILE_PATH))
        // The raw page index is zero-based: index 1 is the PDF's second page, the one the list
        // labels "Page 1".
        assertArrayEquals(intArrayOf(1), reader.currRawPageIdx)
        assertEquals("1001-1", reader.intent.getStringExtra(PdfReaderActivity.EXTRA_SELECTED_ARTICLE_ID))
    }

    @Test
    fun aHitOfAnIssueNotOnTheDeviceIsDownloadedAndThenOpenedAtItsPage() {
        val screen = open()
        search(screen, "bearings")
        // An issue not yet on the device starts no reader on the tap; a dialog asks first.
        assertNull(openFirstHit(screen))

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val issue = App.get().viewState.pdfPlaces.findIssue(1003)
        waitFor("the download and the reader") { shadowOf(activity).peekNextStartedActivity() != null }

        assertTrue(issue.issueDir.isComplete)
        val reader = Robolectric.buildActivity(PdfReaderActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals(File(issue.dir, "issue.pdf").path, reader.intent.getStringExtra(PdfReaderActivity.EXTRA_PDF_FILE_PATH))
        assertArrayEquals(intArrayOf(1), reader.currRawPageIdx)
    }

    @Test
    fun aHitOfAnIssueWithoutAccessAsksForAccess() {
        val screen = open()
        search(screen, "panniers")

        assertNull(openFirstHit(screen))
        // The issue actions report the missing access as a navigation event on the
        // NavigationManager of SearchApp.
        val event = (App.get() as SearchApp).navigation.events.value as NavigateToDestinationEvent<*>
        assertEquals(R.id.action_global_paywall, event.destination())
        assertEquals(1002, event.args!!.getInt("issueId"))
        assertFalse(App.get().viewState.pdfPlaces.findIssue(1002).issueDir.isComplete)
    }

    companion object {
        private lateinit var content: ContentServer
        private lateinit var search: SearchServer

        @BeforeClass
        @JvmStatic
        fun startServers() {
            // Port 0 lets each server take a free port, and the real address is read back from
            // baseUrl and url.
            content = ContentServer.start(0, Paths.get("stubs/data"))
            search = SearchServer.start(0, Paths.get("stubs/data"))
            // Set here, before the tests run, so code reading these properties during the tests
            // finds the servers started above.
            System.setProperty("PLATFORM_BASE_URL_PROD", content.baseUrl)
            System.setProperty("SEARCH_SERVER_URL", search.url)
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            content.stop()
            search.stop()
            System.clearProperty("PLATFORM_BASE_URL_PROD")
            System.clearProperty("SEARCH_SERVER_URL")
        }
    }
}
