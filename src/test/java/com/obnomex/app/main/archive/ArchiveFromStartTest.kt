/*
 * Drives the real app the way a user does, from the launcher to the main screen through StartTest,
 * and checks the archive's My magazines and My books tabs end to end under Robolectric. Each test
 * first calls download, which starts the main screen, stores it in mainScreen and main, taps kiosk
 * tiles and collects the readers' intents. Only after that may tab, select, rows, texts and
 * storage run, since they all read main. setUp empties the cloud bookmarks store and the shared
 * EPUB database so that earlier tests' notes and bookmarks do not show. The companion starts the
 * StartTest servers and a bookmarks server once per class and points CloudBookmarksPolicy at that
 * server through a system property.
 */
package com.obnomex.app.main.archive

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import app.epub.repository.LocalEpubHighlightsRepository
import app.reader.PageInfo
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.obnomex.app.BaseApp
import com.obnomex.app.MainActivity
import com.obnomex.app.StartTest
import com.obnomex.app.epubreader.DKEpubReaderActivity
import com.obnomex.app.epubreader.paged
import com.obnomex.app.main.kiosk.model.SwimLaneType
import com.obnomex.app.pdfreader.DKPdfReaderActivity
import com.obnomex.p4p.policies.bookmarks.cloud.CloudBookmarksPolicy
import com.obnomex.pdf.PdfReaderActivity
import com.obnomex.util.FileSizeFormatter
import lib.reader.base.model.issues.CatalogTestApp
import com.obnomex.epub.data.local.EpubDatabase
import delius.klasing.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import start.AppStart
import stubs.BookmarksServer
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit

/** My magazines and My books from the start: launcher -> main screen -> kiosk downloads -> the magazines / books tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp-xhdpi") // tall enough for the whole grid
class ArchiveFromStartTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own StartTest helper and
     * its own main and mainScreen.
     */
    private val start = StartTest()
    /**
     * A getter, not a stored value: each use reads the application that Robolectric created for
     * the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as BaseApp
    /**
     * Assigned only in download, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity
    /**
     * The controller lets a test pause, stop and restart the main screen around a reader, and save
     * its instance state.
     */
    private lateinit var mainScreen: ActivityController<MainActivity>

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    fun forgetListeners() = start.forgetListeners()

    @Before
    fun setUp() {
        // Runs before each test and before download starts the main screen, so the app starts with
        // emptied stores.
        start.resetSearch()
        CloudBookmarksPolicy.reset() // the store of this test's app
        // Blocks until clearAllTables returns, running it on Dispatchers.IO rather than on the
        // test's main thread, so each test starts with an empty EPUB database.
        runBlocking(Dispatchers.IO) { EpubDatabase.getInstance(app).clearAllTables() } // one database for all tests' apps
        start.boardingShown(true)
        AppStart.grantNormalPermissions(app) // as the install does
        CatalogTestApp.startWorkManager(app) // as the manifest's androidx.startup provider does on a device
    }

    /** The main screen after the kiosk tiles of [issues] were tapped (each downloaded and opened); the readers' intents. */
    private fun download(vararg issues: Pair<SwimLaneType, Int>) = start.mainScreen().let { mainScreen = it; main = it.get() }.run {
        // The taps happen one at a time. Each cover click is followed by opened(id), which waits
        // for that issue's reader before the next tile is tapped, so the returned list holds the
        // intents in the order of the arguments. For example, download(BICYCLES to 1003,
        // BICYCLES_BOOKS to 3001).last() is the intent for 3001. The let only stores the started
        // screen, and run then works on its Unit result.
        issues.map { (lane, id) -> start.tile(main, lane, id).itemView.findViewById<View>(R.id.issue_cover).performClick(); opened(id) }
    }

    /**
     * The reader started for the files of issue [id]. Earlier tests' apps may still hear this app's
     * events on the shared event bus (its listeners are weak) and start readers too: those are passed over.
     */
    private fun opened(id: Int): Intent {
        // Set on every poll; the poll that finds the matching intent leaves it non-null, which the
        // !! below relies on.
        var found: Intent? = null
        // Each poll takes one started intent off the queue, so a non-matching intent is dropped
        // for good. The slashes around the id keep a shorter id such as 100 from matching an extra
        // that holds /issues/1003/.
        start.waitFor("the reader of $id") { shadowOf(app).nextStartedActivity?.takeIf { "/issues/$id/" in it.extras.toString() }.also { found = it } != null }
        return found!!
    }

    /** Opens the bottom tab [tab]. */
    private fun tab(tab: Int) {
        // The bottom menu's item view has the same id as the tab, so finding it by [tab] gives the
        // view to click.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).findViewById<View>(tab).performClick()
        // Waits for both the navigation and the fragment's list, because rows() and texts() look
        // up R.id.list on main and would fail while it is absent.
        start.waitFor("the tab") { start.navController(main, R.id.main_nav_host_fragment).currentDestination?.id == tab && main.findViewById<View>(R.id.list) != null }
    }

    /**
     * [index] counts from 0. An index past the last tab makes getTabAt return null, and the !!
     * then throws.
     */
    private fun select(tabs: Int, index: Int) = main.findViewById<TabLayout>(tabs).getTabAt(index)!!.select()

    private fun rows(): List<View> = main.findViewById<RecyclerView>(R.id.list).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }

    /** The texts of the views [id] of the shown list's rows. */
    private fun texts(id: Int): List<String> = shadowOf(Looper.getMainLooper()).idle().let { rows().mapNotNull { it.findViewById<TextView>(id)?.text?.toString() } }

    /**
     * Sums the downloaded sizes of the issues and formats the total as one figure, to compare as
     * text with storage(). For size(1003, 2002) that is the formatted sum of both issues' sizes.
     */
    private fun size(vararg ids: Int) = FileSizeFormatter.format(ids.sumOf { app.viewState.pdfPlaces.findIssue(it).downloadedSize })

    /**
     * The storage figure's text as the screen shows it.
     */
    private fun storage() = main.findViewById<TextView>(R.id.archive_downloadsSizeText).text

    @Test
    fun downloadedIssuesAreListedNewestFirstTheGroupTabNarrowsThemAndATapOpensOne() {
        // Two magazines from different lanes and one book.
        download(SwimLaneType.BICYCLES to 1003, SwimLaneType.WATER_SPORTS to 2002, SwimLaneType.BICYCLES_BOOKS to 3001)
        tab(R.id.navigation_magazines)
        // the downloaded book is My books' (listed and counted there)
        start.waitFor("the issues") { texts(R.id.issue_titleLabel) == listOf("Cycling Monthly 3/2024", "Harbour and Sea 2/2024") }
        // The figure counts only the two magazines, not the book.
        start.waitFor("the storage figure") { storage() == size(1003, 2002) }

        // The third tab of the group tab layout leaves only the water sports lane's issue.
        select(R.id.titles_tab_layout, 2)
        start.waitFor("the group's issues") { texts(R.id.issue_titleLabel) == listOf("Harbour and Sea 2/2024") }
        // The cover tap opens an AlertDialog, and only its positive button starts the reader.
        rows().single().findViewById<View>(R.id.issue_cover).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The reader gets the path of issue.pdf inside the issue's directory.
        assertEquals(File(app.viewState.pdfPlaces.findIssue(2002).dir, "issue.pdf").path, opened(2002).getStringExtra(PdfReaderActivity.EXTRA_PDF_FILE_PATH))
    }

    @Test
    fun theChosenGroupTabStaysWhenAnotherIssueFinishesDownloading() {
        // Two groups to start with.
        download(SwimLaneType.BICYCLES to 1003, SwimLaneType.WATER_SPORTS to 2002)
        tab(R.id.navigation_magazines)
        select(R.id.titles_tab_layout, 2)
        start.waitFor("the group's issues") { texts(R.id.issue_titleLabel) == listOf("Harbour and Sea 2/2024") }

        // Starts the download of 4001 directly rather than through a tile, so it finishes while
        // the filtered list is shown.
        app.viewState.pdfPlaces.findIssue(4001).downloadController.startDownload()
        // A fourth tab shows that the group list was rebuilt; only then is the selection checked.
        start.waitFor("the new group's tab") { main.findViewById<TabLayout>(R.id.titles_tab_layout).tabCount == 4 }

        // Not waited for: the list must still show the chosen group right after the rebuild.
        assertEquals(listOf("Harbour and Sea 2/2024"), texts(R.id.issue_titleLabel))
    }

    @Test
    fun theMainScreenSavesItsStateWhileMyMagazinesIsBehindTheGroupOverview() {
        download(SwimLaneType.BICYCLES to 1003)
        tab(R.id.navigation_magazines)

        app.appNavigator.navigateTo(R.id.action_global_magazine_overview, bundleOf("groupId" to 10)) // as a group's tap does
        start.waitFor("the overview") { start.navController(main, R.id.main_nav_host_fragment).currentDestination?.id == R.id.navigation_magazine_overview }

        // There is no assert here: the test passes if saving the state does not throw while the
        // overview is on top.
        mainScreen.saveInstanceState(Bundle())
    }

    @Test
    fun editModeDeletesExactlyTheTappedIssueAndTheStorageFigureFollows() {
        download(SwimLaneType.BICYCLES to 1003, SwimLaneType.WATER_SPORTS to 2002)
        tab(R.id.navigation_magazines)
        // Both issues are listed before edit mode starts.
        start.waitFor("the issues") { texts(R.id.issue_titleLabel).size == 2 }

        // The delete button switches the list into edit mode.
        main.findViewById<View>(R.id.archive_deleteButton).performClick()
        start.waitFor("the remove buttons") { rows().all { it.findViewById<View>(R.id.issue_removeButton).isShown } }
        // Rows are newest first, so row 1 is issue 2002.
        rows()[1].findViewById<View>(R.id.issue_removeButton).performClick()
        start.waitFor("the rest") { texts(R.id.issue_titleLabel) == listOf("Cycling Monthly 3/2024") }
        // Removing the issue deletes its directory on disk as well.
        assertFalse(app.viewState.pdfPlaces.findIssue(2002).dir.exists())
        // The figure drops to the size of 1003 alone.
        start.waitFor("the storage figure") { storage() == size(1003) }
    }

    @Test
    fun aPageBookmarkedInThePdfReaderIsListedAndOpensTheIssueAtThatPage() {
        // single() fails unless exactly one reader intent came back.
        val intent = download(SwimLaneType.BICYCLES to 1003).single()
        mainScreen.pause().stop() // the reader in front
        // The reader is built from the intent that the tile tap produced, so it opens the same
        // downloaded file.
        val reader = Robolectric.buildActivity(DKPdfReaderActivity::class.java, intent).setup()
        // Raw page index 2, the third page of the PDF.
        reader.get().selectRawPageIdx(2, false)
        // Taking the label from the reader keeps the expected text independent of how pages are
        // labelled.
        val label = reader.get().pageLabel(reader.get().allPdfRawPages[2]) // as the thumbnails label the page
        reader.get().binding.pdfReaderTopBar.pdfReaderButtonBookmark.performClick()
        // The reader is closed fully before the main screen comes back to the front.
        reader.pause().stop().destroy()
        mainScreen.restart().start().resume()

        tab(R.id.navigation_magazines)
        // The second tab of the archive tab layout lists bookmarks.
        select(R.id.archive_tabLayout, 1)
        start.waitFor("the bookmark") { texts(R.id.bookmark_pageNumber) == listOf("Page $label") }
        // The bookmark is named after its issue.
        assertEquals(listOf("Cycling Monthly 3/2024"), texts(R.id.bookmark_nameLabel))
        rows().single().findViewById<View>(R.id.bookmark_cover).performClick()
        // The archive passes on the raw index the bookmark was set on, not the page label.
        assertEquals(2, opened(1003).getIntExtra(PdfReaderActivity.EXTRA_PDF_PAGE_INDEX, -1))
    }

    @Test
    fun myBooksListsTheDownloadedBookAndTheNoteAndBookmarkMadeInTheReaderWhichOpenItWhereTheyAre() {
        // last() is the intent of book 3001, the second tile tapped. The magazine is downloaded
        // too, and the check further down expects My books to leave it out.
        val reader = Robolectric.buildActivity(DKEpubReaderActivity::class.java, download(SwimLaneType.BICYCLES to 1003, SwimLaneType.BICYCLES_BOOKS to 3001).last()).setup().get()
        // The buttons are used only once the loader has a page cache.
        start.waitFor("the book") { reader.loader.getPageCache() != null }
        val bookmark = reader.findViewById<View>(R.id.epub_bookmarkPageButton).apply { performClick() }
        start.waitFor("the bookmark") { bookmark.isActivated }
        // Chapter index 2, the third chapter.
        reader.loader.gotoChapter(2)
        // Gives the chapter one second of main-looper time to load before paging.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        reader.paged(3)
        reader.loader.gotoNextPage() // the note is made on page 2 of chapter 3
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        // The selection stands for the word "First" at chapter index 2 and page index 1; the note
        // is placed there in the book.
        reader.onSelectionEnd(PageInfo().apply { leftMargin = 3001; rightMargin = 2; pageIndex = 1; chapterIndex = 2; startIndex = 2; endOffset = 5; text = "First" }, Rect(), Rect())
        // The note button opens a dialog, where the text is typed and then saved with the positive
        // button.
        reader.findViewById<View>(R.id.epub_addNoteButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).run {
            findViewById<EditText>(R.id.epub_noteInput)!!.setText("Remember this")
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // The note is saved asynchronously, so the wait reads the highlights until there is at
        // least one.
        start.waitFor("the note saved") { runBlocking(Dispatchers.IO) { LocalEpubHighlightsRepository(app).getAllHighlights().isNotEmpty() } }

        tab(R.id.navigation_books)
        // Only the book is listed here, although a magazine was downloaded too.
        start.waitFor("the book") { texts(R.id.issue_titleLabel) == listOf("Tour Notes") }
        // The figure is the book's size alone.
        start.waitFor("the storage figure") { storage() == size(3001) }
        // the note and the bookmark open the book where they are
        select(R.id.archive_tabLayout, 1)
        // The note's title is the selected text.
        start.waitFor("the note") { texts(R.id.highlight_title) == listOf("First") }
        rows().single().performClick()
        // The expected start position is (chapter index 2 plus page index 1 over 3) over 3, about
        // 0.7778; the delta of 1e-9 allows for rounding.
        assertEquals((2 + 1 / 3.0) / 3, opened(3001).getDoubleExtra("extraEpubStartPosition", -1.0), 1e-9)
        // The third tab lists the book's bookmarks.
        select(R.id.archive_tabLayout, 2)
        start.waitFor("the bookmark") { texts(R.id.bookmark_bookTitle) == listOf("Tour Notes") }
        rows().single().performClick()
        opened(3001).run {
            // The bookmark must open at exactly the position stored with it in the cloud store,
            // hence the delta of 0.0.
            assertEquals(CloudBookmarksPolicy.get().getAllBookmarks(false).single().position, getDoubleExtra("extraEpubStartPosition", -1.0), 0.0)
        }
    }

    /**
     * The servers live for the whole class: started before its first test and stopped after its
     * last.
     */
    companion object {
        private lateinit var bookmarks: BookmarksServer

        @BeforeClass
        @JvmStatic
        fun startServers() {
            StartTest.startServers()
            // Port 0 lets the server take a free port, and baseUrl then holds the one it chose.
            bookmarks = BookmarksServer.start(0, Files.createTempDirectory("bookmarks"))
            // Set before any test's app starts, so that the app's cloud bookmarks go to this
            // server.
            System.setProperty(CloudBookmarksPolicy.URL_SETTING, bookmarks.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            StartTest.stopServers()
            bookmarks.stop()
            // Cleared after the servers stop, so that later test classes do not inherit the
            // address.
            System.clearProperty(CloudBookmarksPolicy.URL_SETTING)
        }
    }
}
