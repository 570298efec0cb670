/*
 * Robolectric tests of DKEpubReaderActivity on the sample book, with the page script's signals fed
 * in by hand. Each test copies the book into a temporary folder, resets the shared EPUB database
 * and the cloud bookmarks policy, and opens the reader through openBook, which waits for the
 * engine to parse the book. paged and pagedInBackground stand in for the script by calling the
 * page view's or the paging view's WebViewClient with a pagingEnd URL, and settle advances the
 * looper clock so page turns and the paging pass progress. Tests then drive buttons, the TOC
 * dialog and the search panel, and check the engine's position, settings and the stored highlights
 * and bookmarks. tearDown destroys every reader the test opened that is still alive.
 */
package com.obnomex.app.epubreader

import android.Manifest
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.epub.reader.EpubReader
import app.epub.repository.LocalEpubHighlightsRepository
import app.highlights.viewmodel.SearchViewModel
import app.reader.PageInfo
import app.reader.SearchResult
import com.obnomex.epub.data.local.EpubDatabase
import com.obnomex.p4p.policies.bookmarks.cloud.CloudBookmarksPolicy
import delius.klasing.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.BookmarksServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * The chapter shown has loaded (the page script goes in) and the script signals that it is laid out in
 * [pages] pages, as the page view (the web view with the selection's chrome client) hands them to its client.
 */
internal fun DKEpubReaderActivity.paged(pages: Int) {
    // Only the page view has a chrome client. The paging pass's views have none, and single()
    // fails unless exactly one such view exists.
    val page = loader.webViews().single { shadowOf(it).webChromeClient != null }
    // The finished load comes first, then the script's signal, as a real chapter load would
    // deliver them.
    shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
    // The script's signal travels as a navigation to a systemevent URL, which the reader's client
    // intercepts. The page count is carried in the query.
    shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "systemevent:pagingEnd?pages=$pages")
    // Running the looper lets the reader act on the new page count before the caller checks
    // anything.
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * This walks the view tree depth-first and collects every WebView in it, including the paging
 * views kept off screen.
 */
private fun View.webViews(): List<WebView> = when (this) {
    is WebView -> listOf(this)
    is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).webViews() }
    else -> emptyList()
}

/**
 * The EPUB reader opened as the app opens it (EpubReader.ReaderLauncher with the extras of a
 * downloaded book) on the sample book the content server serves (stubs/data, three chapters).
 * Under Robolectric a WebView runs no script, so the engine parses the book and loads chapters, but
 * pages are not laid out and search hits and selections (reported by the page script) are handed
 * to the reader the way the engine hands them on.
 */
@RunWith(RobolectricTestRunner::class)
class EpubReaderActivityTest {
    /**
     * The rule deletes the temporary folder after each test, so each test gets a fresh copy of the
     * book.
     */
    @get:Rule
    val folder = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var book: File
    /**
     * Every reader a test opens is recorded here, so tearDown can destroy the ones a test did not
     * close.
     */
    private val open = ArrayList<ActivityController<DKEpubReaderActivity>>()

    @Before
    fun setUp() {
        // The reader needs the INTERNET permission to open.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        // Room refuses to clear tables on the main thread, hence Dispatchers.IO.
        runBlocking(Dispatchers.IO) { EpubDatabase.getInstance(app).clearAllTables() } // one database for all tests' apps
        // copyTo fails if the target already exists, which cannot happen in a new folder.
        book = File("stubs/data/catalog/30/3001/files/book.epub").copyTo(File(folder.newFolder("3001"), "book.epub"))
        // The property is set before init reads it. The one test with a bookmarks server sets it
        // again before it opens the book.
        System.setProperty(CloudBookmarksPolicy.URL_SETTING, "")
        // The reset comes before init, so init builds a new policy for this test's app instead of
        // reusing the previous test's.
        CloudBookmarksPolicy.reset()
        CloudBookmarksPolicy.init(app)
        // Registering the activity class makes ReaderLauncher's intent target
        // DKEpubReaderActivity.
        EpubReader.EpubReaderBuilder(app).setActivityClass(DKEpubReaderActivity::class.java).build()
    }

    @After
    fun tearDown() {
        // Readers already closed by close() or replaced by recreate() are skipped, because
        // destroying them twice would fail.
        open.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        CloudBookmarksPolicy.reset()
        System.clearProperty(CloudBookmarksPolicy.URL_SETTING)
    }

    /**
     * This runs the tasks already due without moving the looper's clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Page turns and the reader's own later layout run their course. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)

    private fun waitFor(what: String, condition: () -> Boolean) {
        // The loop works like StartTest's waitFor, but with a 10 s deadline and no drawing.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            idle()
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Starts the reader for the book as the app does and waits until the engine has parsed it. */
    private fun openBook(startPosition: Double? = null): DKEpubReaderActivity {
        // as the app does from the screen the book is opened on
        val from = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // Document id 3001 matches the sample book's catalog path.
        val launcher = EpubReader.ReaderLauncher(from).putDocumentId(3001).setEpubFile(book)
        // Without a start position, the reader opens at the position it saved last time.
        startPosition?.let { launcher.setStartPosition(it) }
        // startReader() returns true once it has started the reader's activity from the plain
        // activity.
        assertTrue(launcher.startReader())
        // The intent is read from the launching activity's shadow and then handed to a new
        // controller.
        val intent = shadowOf(from).nextStartedActivity
        val controller = Robolectric.buildActivity(DKEpubReaderActivity::class.java, intent).setup()
        open += controller
        val reader = controller.get()
        // Parsing finishes asynchronously, so the page cache is polled.
        waitFor("the book to be parsed") { reader.loader.getPageCache() != null }
        idle()
        return reader
    }

    /** The paging pass's signal that [chapter], which it loaded into its own view, is laid out in [pages] pages. */
    private fun DKEpubReaderActivity.pagedInBackground(chapter: Int, pages: Int) {
        // The spine URL is what the paging view loads for that chapter.
        val url = loader.getPageCache()!!.spine[chapter].url
        // The paging view for a chapter is the WebView without a chrome client that has that
        // chapter's URL loaded. The result is null while no such view exists, or if there are
        // several.
        fun paging() = loader.webViews().singleOrNull { shadowOf(it).webChromeClient == null && shadowOf(it).lastLoadedUrl == url }
        // settle() moves the paging pass forward by one second on each round, until it loads the
        // chapter.
        waitFor("chapter $chapter in the paging view") { settle(); paging() != null }
        paging()!!.let { shadowOf(it).webViewClient.shouldOverrideUrlLoading(it, "systemevent:pagingEnd?pages=$pages") }
    }

    /** A tap on the theme [name] in the reader's settings. */
    private fun DKEpubReaderActivity.chooseTheme(name: String) {
        view<View>(R.id.epub_settingsButton).performClick()
        idle()
        val themes = view<RecyclerView>(R.id.epub_themesList)
        (0 until themes.childCount).map { themes.getChildAt(it) }.first { it.texts() == listOf(name) }.performClick()
        idle()
    }

    private fun close(reader: DKEpubReaderActivity) {
        // first() fails if [reader] was not opened through openBook.
        open.first { it.get() === reader }.pause().stop().destroy()
    }

    private fun <T : View> DKEpubReaderActivity.view(id: Int): T = findViewById(id)

    /**
     * This returns null once the TOC dialog has been dismissed.
     */
    private fun DKEpubReaderActivity.toc(): DialogFragment? = supportFragmentManager.findFragmentByTag("epubToc") as? DialogFragment

    /** The rows of the list the open TOC tab shows. */
    private fun DKEpubReaderActivity.tocRows(): List<View> {
        val list = toc()!!.requireView().findViewById<RecyclerView>(R.id.epub_itemsList)
        // The list is measured and laid out by hand at a fixed size, so that its rows are created
        // and can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun theLaunchedReaderShowsTheBookAndReopensItWhereItWasLeft() {
        val reader = openBook(0.0)
        val engine = reader.loader
        assertEquals("Tour Notes", engine.getPageCache()!!.title)
        // The sample book has three chapters in its spine.
        assertEquals(3, engine.getPageCount3())
        // The engine's view is placed in the reader's container.
        assertTrue(engine.parent === reader.view<View>(R.id.epub_readerContainer))
        assertEquals(0, engine.getCurrentPosition().chapterIndex)
        assertEquals(3001, engine.getCurrentPosition().bookCode)

        engine.gotoChapter(2)
        idle()
        // turned, the screen goes on where it was, not at the start position it was opened with
        val turned = open.single().recreate().get()
        // A recreated activity parses the book again before its position can be read.
        waitFor("the book to be parsed again") { turned.loader.getPageCache() != null }
        assertEquals(2, turned.loader.getCurrentPosition().chapterIndex)
        // Closing lets the reader store its position, which openBook() then reopens at.
        close(turned)

        val again = openBook()
        // No start position is passed, so the saved chapter index 2 is restored.
        assertEquals(2, again.loader.getCurrentPosition().chapterIndex)
    }

    @Test
    fun aPositionTheReaderWroteBringsBackItsPage() {
        val reader = openBook(0.0)
        reader.loader.gotoChapter(2)
        settle()
        // Chapter index 2 is laid out in 3 pages, so two page turns from page 0 reach page index
        // 2, the last one.
        reader.paged(3)
        repeat(2) { reader.loader.gotoNextPage(); settle() }
        assertEquals(listOf(2, 2), reader.loader.getCurrentPosition().run { listOf(chapterIndex, pageIndex) })
        close(reader)

        // reopened where it was left: chapter 3, page 3 of 3
        val again = openBook()
        settle()
        // The saved page is only restored after the paging signal reports the chapter's page
        // count.
        again.paged(3)
        settle()
        assertEquals(listOf(2, 2), again.loader.getCurrentPosition().run { listOf(chapterIndex, pageIndex) })
    }

    @Test
    fun aHighlightIsKeptWithTheRangeTheEngineSelected() {
        val reader = openBook(0.0)
        // "morning": characters 10 to 17 of element 3 of the first chapter
        reader.onSelectionEnd(PageInfo().apply { leftMargin = 3001; chapterIndex = 3; startOffset = 10; startIndex = 3; endOffset = 17; text = "morning" }, Rect(), Rect())
        reader.view<View>(R.id.epub_highlightButton).performClick()
        val kept = LocalEpubHighlightsRepository(app)
        // The highlight is saved asynchronously, so the repository is polled until the text
        // appears.
        waitFor("the highlight kept") { runBlocking { kept.getHighlightsByBook(3001) }.any { it.text == "morning" } }
        val range = runBlocking { kept.getHighlightsByBook(3001) }.single { it.text == "morning" }
        // The stored fields equal the selection's. rightMargin was never set in the selection and
        // comes back 0.
        assertEquals(listOf(0, 3, 10, 3, 17), range.run { listOf(rightMargin, chapterIndex, startOffset, startIndex, endOffset) })
    }

    @Test
    fun aNewThemeKeepsThePageShown() {
        val reader = openBook(0.0)
        reader.loader.gotoChapter(1)
        settle()
        reader.paged(3)
        repeat(2) { reader.loader.gotoNextPage(); settle() }
        // A theme change makes the page script lay the chapter out again.
        reader.chooseTheme("Sepia")
        // the page script lays the chapter out again in the theme's colours
        reader.paged(3)
        settle()
        // The chapter is still laid out in 3 pages, so the reader stays on page index 2 of chapter
        // index 1.
        assertEquals(listOf(1, 2), reader.loader.getCurrentPosition().run { listOf(chapterIndex, pageIndex) })
    }

    @Test
    fun aNewLayoutInAsManyPagesShowsThePageShownBefore() {
        val reader = openBook(0.0)
        settle()
        reader.paged(49)
        reader.loader.gotoNextPage()
        settle()
        // page 2 of 49 laid out again in 49 pages (1 / 49 * 49 is a hair under 1)
        reader.chooseTheme("Sepia")
        reader.paged(49)
        settle()
        // Page index 1 is kept rather than rounded down to 0.
        assertEquals(1, reader.loader.getCurrentPosition().pageIndex)
    }

    @Test
    fun theBookIsPagedAndThePageLabelCountsItsPages() {
        val reader = openBook(0.0)
        reader.loader.gotoChapter(1)
        settle()
        reader.paged(6)
        // the paging pass lays the other chapters out in its own view
        reader.pagedInBackground(0, 3)
        reader.pagedInBackground(2, 3)
        // chapter 2, page 1 of 6: page 4 of the book's 3 + 6 + 3 (the position slider's value and range)
        waitFor("the book's pages") { reader.view<TextView>(R.id.epub_pageLabel).text.toString() == "Page 4 of 12" }
    }

    @Test
    fun settingsChosenWhileTheBookIsPagedReachThePageWhenThePassEnds() {
        val reader = openBook(0.0)
        settle()
        reader.paged(3)
        reader.pagedInBackground(1, 3)
        // A+ and a larger line height while the pass counts the book's pages
        reader.view<View>(R.id.epub_fontLarger).performClick()
        reader.view<View>(R.id.epub_lineHeightLarger).performClick()
        reader.pagedInBackground(2, 3)
        // The values 20 and 180 are one step up from the defaults 18 and 160, as the font size
        // test below traces.
        waitFor("the settings' layout") { reader.loader.run { getFontSize() == 20 && getLineHeight() == 180 } }
    }

    @Test
    fun aNewFontSizeCountsTheBookPagesAgain() {
        val reader = openBook(0.0)
        settle()
        reader.paged(3)
        reader.pagedInBackground(1, 3)
        reader.pagedInBackground(2, 3)
        // The first pass must end before the font change, so the change starts a new count of the
        // book's pages.
        waitFor("the end of the paging pass") { !reader.loader.isBusy() }
        reader.view<View>(R.id.epub_fontLarger).performClick()
        // A+: the chapters' pages are 4 + 5 + 5
        reader.paged(4)
        reader.pagedInBackground(1, 5)
        reader.pagedInBackground(2, 5)
        // 4 + 5 + 5 gives 14 pages. The reader is still on chapter 0, page 0, which is page 1.
        waitFor("the book's pages") { reader.view<TextView>(R.id.epub_pageLabel).text.toString() == "Page 1 of 14" }
    }

    @Test
    fun aTocJumpJustAfterANewThemeOpensTheChapterAtItsStart() {
        val reader = openBook(0.0)
        settle()
        reader.paged(3)
        repeat(2) { reader.loader.gotoNextPage(); settle() }
        // "Chapter 3" from the TOC before the page script signals the new theme's layout
        reader.chooseTheme("Sepia")
        reader.view<View>(R.id.epub_tocButton).performClick()
        idle()
        // The third row opens Chapter 3.
        reader.tocRows()[2].performClick()
        idle()
        reader.paged(3)
        settle()
        // The chapter opens at page 0, not at the page index 2 that the theme's new layout would
        // otherwise carry over.
        assertEquals(listOf(2, 0), reader.loader.getCurrentPosition().run { listOf(chapterIndex, pageIndex) })
    }

    @Test
    fun theTableOfContentsListsTheChaptersAndATapOpensOne() {
        val reader = openBook(0.0)
        reader.view<View>(R.id.epub_tocButton).performClick()
        idle()
        val rows = reader.tocRows()
        // Each chapter row is a single TextView with the chapter's title.
        assertEquals(listOf("Chapter 1", "Chapter 2", "Chapter 3"), rows.map { (it as TextView).text.toString() })

        rows[1].performClick()
        idle()
        assertEquals(1, reader.loader.getCurrentPosition().chapterIndex)
        // A tap on a row dismisses the TOC dialog.
        assertNull(reader.toc())
    }

    @Test
    fun aBookmarkedPageIsListedInTheBookmarksTabUntilItIsRemoved() {
        val reader = openBook(0.0)
        val button = reader.view<View>(R.id.epub_bookmarkPageButton)
        button.performClick()
        // The button is activated once the bookmark has been stored.
        waitFor("the page to be bookmarked") { button.isActivated }

        reader.view<View>(R.id.epub_tocButton).performClick()
        idle()
        reader.toc()!!.requireView().findViewById<View>(R.id.epub_tabBookmarks).performClick()
        idle()
        // The bookmark was set on the first chapter, so that is its title.
        assertEquals(listOf("Chapter 1"), reader.tocRows().map { it.findViewById<TextView>(R.id.epub_bookmarkTitle).text.toString() })
        reader.toc()!!.requireView().findViewById<View>(R.id.epub_closeButton).performClick()
        idle()

        button.performClick()
        waitFor("the bookmark to be removed") { !button.isActivated }
        // Passing false to getAllBookmarks must also return no bookmark after the removal.
        assertEquals(0, CloudBookmarksPolicy.get().getAllBookmarks(false).size)
    }

    @Test
    fun leavingTheReaderFetchesTheBookmarksTheUserSetOnOtherDevices() {
        // The bookmarks server listens on a free port and keeps its data in the temporary folder.
        val server = BookmarksServer.start(0, folder.newFolder("server").toPath())
        try {
            System.setProperty(CloudBookmarksPolicy.URL_SETTING, server.baseUrl)
            // The installation id becomes part of the server path that the bookmark is stored
            // under below.
            app.getSharedPreferences("cloudBookmarks", 0).edit().putString("installationId", "reader-test").commit()
            // The bookmark's content is itself a JSON string escaped inside the outer JSON, and it
            // points at chapter index 2 of the same document.
            val other = "{\"id\":\"other\",\"type\":7,\"documentId\":3001,\"issueId\":3001,\"revision\":1," +
                "\"content\":\"{\\\"documentId\\\":3001,\\\"chapterIndex\\\":2,\\\"title\\\":\\\"Chapter 3\\\"}\"}"
            (URL(server.baseUrl + "/bookmarks/reader-test/other").openConnection() as HttpURLConnection).run {
                requestMethod = "PUT"
                doOutput = true
                outputStream.use { it.write(other.toByteArray()) }
                // The server must accept the PUT with a 200 response before the reader opens.
                assertEquals(200, responseCode)
            }
            val reader = openBook(0.0)
            val store = CloudBookmarksPolicy.get()
            // Opening the reader does not fetch the other device's bookmark.
            assertFalse(store.getAllBookmarks(false).any { it.id == "other" })
            close(reader)
            // The fetch happens after the reader is closed, and it completes asynchronously.
            waitFor("the other device's bookmark") { store.getAllBookmarks(false).any { it.id == "other" } }
        } finally {
            server.stop()
        }
    }

    @Test
    fun aSelectionIsKeptAsAHighlightWithItsNoteAndListedInTheNotesTab() {
        val reader = openBook(0.0)
        val selection = PageInfo().apply {
            leftMargin = 3001; rightMargin = 0; chapterIndex = 2; startOffset = 0; startIndex = 2; endOffset = 5
            text = "First"
        }
        reader.onSelectionEnd(selection, Rect(), Rect())
        // The end of a selection shows the selection bar.
        assertEquals(View.VISIBLE, reader.view<View>(R.id.epub_selectionBar).visibility)

        reader.view<View>(R.id.epub_addNoteButton).performClick()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.findViewById<EditText>(R.id.epub_noteInput)!!.setText("Remember this")
        // The positive button saves the note with the highlight.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(View.GONE, reader.view<View>(R.id.epub_selectionBar).visibility)

        reader.view<View>(R.id.epub_tocButton).performClick()
        idle()
        reader.toc()!!.requireView().findViewById<View>(R.id.epub_tabNotes).performClick()
        idle()
        // The notes list loads asynchronously, so its rows are polled.
        waitFor("the note in the list") { reader.tocRows().isNotEmpty() }
        // The single row shows the selected text and then the note.
        assertEquals(listOf(listOf("First", "Remember this")), reader.tocRows().map { it.texts() })

        reader.tocRows().single().performClick()
        idle()
        // A tap on a note row dismisses the TOC dialog.
        assertNull(reader.toc())
    }

    @Test
    fun searchListsTheHitsAndATapOpensOneOrTellsThereIsNone() {
        val reader = openBook(0.0)
        // The provider is scoped to the activity, so it returns the same ViewModel instance the
        // reader uses.
        val search = ViewModelProvider(reader)[SearchViewModel::class.java]
        reader.view<View>(R.id.epub_searchButton).performClick()
        idle()
        val input = reader.view<EditText>(R.id.epub_searchInput)
        val count = reader.view<TextView>(R.id.epub_searchCount)
        val results = reader.view<RecyclerView>(R.id.epub_search_resultsList)

        input.setText("Chapter three")
        // Advancing the clock by a second lets the input's delayed work start the search.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertTrue(search.getSearching().value!!)
        // the engine's page script reports a hit in the third chapter, then the end of the book
        reader.onItemFound(SearchResult().apply { uniqueIndex = 1; nodeName = "P"; chapterIndex = 2; text = "Chapter three begins" })
        // An empty SearchResult passed to apply ends the search.
        reader.apply(SearchResult())
        idle()
        assertFalse(search.getSearching().value!!)
        // The count text is built from the number of hits.
        assertEquals("1 results", count.text.toString())
        // The results list is measured and laid out by hand so the hit's row exists.
        results.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        results.layout(0, 0, 480, 800)
        val hit = results.getChildAt(0) as TextView
        assertEquals("Chapter three begins", hit.text.toString())
        hit.performClick()
        idle()
        assertEquals(2, reader.loader.getCurrentPosition().chapterIndex)
        // A tap on a hit opens its chapter and hides the search panel.
        assertEquals(View.GONE, reader.view<View>(R.id.epub_searchContainer).visibility)

        reader.view<View>(R.id.epub_searchButton).performClick()
        input.setText("no such words")
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        // The end signal arrives without any hit, so the count is zero and the list is empty.
        reader.apply(SearchResult())
        idle()
        assertEquals("0 results", count.text.toString())
        assertEquals(0, results.adapter!!.itemCount)
    }

    @Test
    fun fontSizeStepsThroughTheSizesOfTheListAndLineHeightFollows() {
        val reader = openBook(0.0)
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS)
        val engine = reader.loader
        // The default font size is 18.
        assertEquals(18, engine.getFontSize())
        val sizes = ArrayList<Int>()
        repeat(4) { reader.view<View>(R.id.epub_fontSmaller).performClick(); sizes += engine.getFontSize() }
        repeat(10) { reader.view<View>(R.id.epub_fontLarger).performClick(); sizes += engine.getFontSize() }
        // Each press moves the size by 2 within 12 to 30. At either end, a further press leaves
        // the size unchanged, which is why 12 and 30 each appear twice.
        assertEquals(listOf(16, 14, 12, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 30), sizes)

        // The line height starts at 160 and moves by 20 per press.
        assertEquals(160, engine.getLineHeight())
        reader.view<View>(R.id.epub_lineHeightLarger).performClick()
        assertEquals(180, engine.getLineHeight())
        reader.view<View>(R.id.epub_lineHeightSmaller).performClick()
        reader.view<View>(R.id.epub_lineHeightSmaller).performClick()
        assertEquals(140, engine.getLineHeight())
    }

    @Test
    fun aChosenThemeColoursThePagesAndIsRestoredNextTime() {
        val reader = openBook(0.0)
        reader.chooseTheme("Sepia")
        // The Long literal's toInt() keeps its low 32 bits, which matches the Int the engine
        // returns as the colour.
        assertEquals(0xFFF4ECD8.toInt(), reader.loader.getPageBackground())
        close(reader)

        // A reader opened afterwards restores the chosen theme's page colour.
        assertEquals(0xFFF4ECD8.toInt(), openBook(0.0).loader.getPageBackground())
    }
}
