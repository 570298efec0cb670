/*
 * Robolectric tests of the reader view models that EpubViewModelFactory builds, and of the local
 * bookmarks repository, over EpubDatabase. setUp() empties the database, prepares the cloud
 * bookmarks policy and builds a ViewModelProvider on a fresh activity, so each test gets new view
 * models over empty tables. The view models finish their work asynchronously and deliver it to
 * LiveData through the main looper, which Robolectric runs only when idled. So the tests wait with
 * await() for a returned Job and idleUntil() for a LiveData state, pumping the main looper in
 * both.
 */
package app.highlights.viewmodel

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import app.epub.model.LocalItemRef
import app.epub.model.PagingInfo
import app.epub.repository.CloudEpubBookmarksRepository
import app.epub.repository.LocalEpubBookmarksRepository
import app.epub.repository.LocalEpubHighlightsRepository
import app.epub.viewmodel.EpubViewModelFactory
import app.reader.PageInfo
import app.reader.PageInfo3
import app.reader.ReaderSettings
import com.obnomex.epub.data.local.EpubDatabase
import com.obnomex.p4p.policies.bookmarks.cloud.CloudBookmarksPolicy
import delius.klasing.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The reader's view models built by EpubViewModelFactory as DKEpubReaderActivity builds it (cloud
 * bookmarks, local highlights, the paging repository of the factory), over the app's database.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReaderDataTest {
    /**
     * A getter, so each access reads the application Robolectric made for the current test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var provider: ViewModelProvider

    @Before
    fun setUp() {
        System.setProperty(CloudBookmarksPolicy.URL_SETTING, "")   // no bookmarks server here
        // Cleared before init() so nothing set up by an earlier test carries over.
        CloudBookmarksPolicy.reset()
        CloudBookmarksPolicy.init(app)   // the app's App would open it on first use
        // Run on Dispatchers.IO, off the main thread, and blocking, so every test starts with
        // empty tables.
        runBlocking(Dispatchers.IO) { EpubDatabase.getInstance(app).clearAllTables() }
        // setup() takes the activity through its lifecycle; view models are scoped to it, so one
        // test shares one instance per view model class.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val factory = EpubViewModelFactory(
            app,
            activity,
            bookmarksRepository = CloudEpubBookmarksRepository(),
            highlightsRepository = LocalEpubHighlightsRepository(app)
        )
        provider = ViewModelProvider(activity, factory)
    }

    @After
    fun tearDown() {
        System.clearProperty(CloudBookmarksPolicy.URL_SETTING)
        CloudBookmarksPolicy.reset()
    }

    @Test
    fun bookmarkTheCurrentPageAndRemoveIt() {
        // A bookmark is first saved with no page; postCurrentPage() supplies the page, then the
        // first wait sees the initial false.
        val viewModel = provider[BookmarksViewModel::class.java]
        viewModel.save("kDocumentId", 42L)
        // The empty observer keeps the LiveData active; without an observer its value would not be
        // computed.
        viewModel.isBookmarked().observeForever { }
        viewModel.postCurrentPage(page(chapter = 2, position = 0.3))
        idleUntil { viewModel.isBookmarked().value == false }

        // The !! fails the test when no Job is returned.
        await(viewModel.toggleBookmark(false)!!)
        idleUntil { viewModel.isBookmarked().value == true && viewModel.getBookmarks().value?.size == 1 }
        val saved = viewModel.getBookmarks().value!!.single()
        assertEquals(42, saved.documentId)
        assertEquals(2, saved.chapterIndex)
        // A timestamp such as "YYYY-MM-DD hh:mm:ss" in digits, 19 characters.
        assertTrue(saved.datetime.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))

        // the next page of the chapter is not bookmarked, the same place in another chapter neither
        viewModel.postCurrentPage(page(chapter = 2, position = 0.4))
        // Position 0.4 gives pageIndex 4 instead of 3, so the bookmark made at 0.3 no longer
        // matches.
        idleUntil { viewModel.isBookmarked().value == false }
        viewModel.postCurrentPage(page(chapter = 3, position = 0.3))
        idleUntil { viewModel.isBookmarked().value == false }

        viewModel.postCurrentPage(page(chapter = 2, position = 0.3))
        idleUntil { viewModel.isBookmarked().value == true }
        await(viewModel.toggleBookmark(true)!!)
        idleUntil { viewModel.isBookmarked().value == false && viewModel.getBookmarks().value?.isEmpty() == true }
        // Removal reaches the cloud bookmarks policy too: it holds no bookmark afterwards.
        assertEquals(0, CloudBookmarksPolicy.get().getAllBookmarks(false).size)
    }

    @Test
    fun localBookmarksTakePagesWithTextAndChapterZero() = runBlocking(Dispatchers.IO) {
        val repository = LocalEpubBookmarksRepository(app)
        val first = page(chapter = 0, position = 0.0).apply { text = "Call me Ishmael." }
        repository.addBookmark(first)
        repository.addBookmark(page(chapter = 0, position = 0.5))
        // Both pages of book 42 are listed, the one with text and the one without.
        val listed = repository.getBooksByCategoryPage(42, 0)
        assertEquals(2, listed.size)
        assertEquals(42, listed[0].documentId)

        repository.removeBookmark(listed.first { it.pagePositionInChapter == 0.5 })
        // Only the page at position 0.0 remains after removing the 0.5 one.
        assertEquals(listOf(0.0), repository.getAllBooks().map { it.pagePositionInChapter })
    }

    @Test
    fun highlightsOfTheBookAreSavedListedAndRemoved() {
        val viewModel = provider[HighlightsViewModel::class.java]
        // Kept active so mappedHighlights gets its value.
        viewModel.mappedHighlights.observeForever { }
        viewModel.save("kDocumentId", 42L)
        val words = readerRange(startElement = 5, startOffset = 3, endElement = 7, endOffset = 12).apply {
            text = "It was the best of times"
        }

        await(viewModel.insertHighlight(words))
        idleUntil { viewModel.mappedHighlights.value?.size() == 1 }
        val listed = viewModel.mappedHighlights.value!!.getItem(0)
        // read back in the reader's form
        assertEquals(42, listed.leftMargin)
        assertEquals(0, listed.rightMargin)
        assertEquals(5, listed.chapterIndex)
        assertEquals(7, listed.startIndex)
        assertEquals(12, listed.endOffset)
        assertEquals("It was the best of times", listed.text)
        assertEquals(0.25, listed.scaleX, 0.0)
        // The highlight is listed under chapter 0 and none under chapter 1.
        assertEquals(1, viewModel.loadHighlightsFor(0)!!.size())
        assertEquals(0, viewModel.loadHighlightsFor(1)!!.size())

        // a second range of the chapter is another highlight; saving the same range again is not
        await(viewModel.insertHighlight(readerRange(startElement = 9, startOffset = 0, endElement = 9, endOffset = 4)))
        await(viewModel.insertHighlight(listed))
        // Two, not three: the re-insert of `listed` adds no row.
        idleUntil { viewModel.mappedHighlights.value?.size() == 2 }

        await(viewModel.removeHighlight(listed))
        idleUntil { viewModel.mappedHighlights.value?.size() == 1 }
        // The highlight left is the one starting at element 9.
        assertEquals(9, viewModel.mappedHighlights.value!!.getItem(0).chapterIndex)
    }

    @Test
    fun pagingInformationItemRefsAndProgressRoundTrip() {
        val viewModel = provider[IndexViewModel::class.java]
        // The fields used to look the layout up; it carries no page count.
        val layout = PagingInfo(0).apply {
            bookCode = 42; chapterIndex = 0; fontName = "SERIF"; fontSize = 18; lineSpacing = 140
            width = 1080; height = 1920; isPortrait = true
        }
        // Nothing has been stored for this layout yet.
        assertNull(viewModel.requestPagingInformation(layout))

        await(viewModel.insertPagingInformation(PagingInfo(0).apply {
            bookCode = 42; chapterIndex = 0; fontName = "SERIF"; fontSize = 18; lineSpacing = 140
            width = 1080; height = 1920; isPortrait = true; numberOfPagesInChapter = 23
        }))
        // Found by the layout fields; the page count 23 comes from the stored row, not from the
        // query.
        val found = viewModel.requestPagingInformation(layout) as PagingInfo
        assertEquals(23, found.numberOfPagesInChapter)
        assertEquals("SERIF", found.fontName)
        // another font size was not paged yet
        assertNull(viewModel.requestPagingInformation(layout.copy(id = 0).also {
            it.bookCode = 42; it.fontName = "SERIF"; it.fontSize = 20; it.width = 1080; it.height = 1920
        }))
        assertEquals(1, viewModel.loadPagingInformation(0, 10).size)

        await(viewModel.insertItemRef(LocalItemRef(0).apply {
            bookCode = 42; chapterIndex = 3; idref = "chapter-3"; url = "OEBPS/ch3.xhtml"; text = "Chapter three"; loadState = 2
        }))
        // The LocalItemRef stored above reads back through the ReaderSettings type.
        val item: ReaderSettings = viewModel.getItemRef(42, 3)!!
        assertEquals("chapter-3", item.idref)
        assertEquals("OEBPS/ch3.xhtml", item.url)
        assertEquals("Chapter three", item.text)
        assertEquals(2, item.loadState)
        // Another book code with the same chapter finds nothing.
        assertNull(viewModel.getItemRef(43, 3))

        viewModel.saveProgress(42, 0.625)
        assertEquals(0.625, viewModel.getSavedProgress(42), 0.0)
        // The preference under key "42" holds the raw bits of the double as a long. 0.625 is exact
        // in binary, so a delta of 0.0 holds.
        assertEquals(0.625, java.lang.Double.longBitsToDouble(
            app.getSharedPreferences(app.getString(R.string.epub_preferences_key), Context.MODE_PRIVATE).getLong("42", 0)), 0.0)
        // A book with no saved progress gives 0.0.
        assertEquals(0.0, viewModel.getSavedProgress(43), 0.0)
    }

    @Test
    fun fontSizeStepsThroughTheFontSizesAndLineHeightThroughTheLineHeights() {
        val viewModel = provider[ReaderSettingsViewModel::class.java]
        // Defaults are 18 and 160; one step adds 2 to the font size and 20 to the line height.
        viewModel.resetToDefaults()
        assertEquals(18, viewModel.getFontSize().value)
        assertEquals(160, viewModel.getLineHeight().value)
        viewModel.increaseFont()
        viewModel.increaseLineHeight()
        assertEquals(20, viewModel.getFontSize().value)
        assertEquals(180, viewModel.getLineHeight().value)
        assertNotNull(viewModel.getFontList().value!!.firstOrNull { it.name == "SERIF" })
    }

    /** A page of book 42 as the reader hands it over (its book code, no document id yet). */
    private fun page(chapter: Int, position: Double) = PageInfo3().apply {
        bookCode = 42
        chapterIndex = chapter
        numberOfPagesInChapter = 10
        // The page index is the position times the 10 pages, truncated: 0.3 gives page 3, 0.4
        // gives page 4.
        pageIndex = (position * 10).toInt()
        pagePositionInChapter = position
        // The place in the book as if it had 10 equal chapters: chapter 2 at 0.3 gives 0.23.
        pagePositionInBook = (chapter + position) / 10
    }

    /** A selected range in chapter 0 of book 42 as the reader builds it (see app.reader.PageInfo). */
    private fun readerRange(startElement: Int, startOffset: Int, endElement: Int, endOffset: Int) = PageInfo().apply {
        // leftMargin carries the book code and chapterIndex the start element, as the highlight
        // test reads back.
        leftMargin = 42
        rightMargin = 0
        chapterIndex = startElement
        this.startOffset = startOffset
        // startIndex carries the end element, not a start.
        startIndex = endElement
        this.endOffset = endOffset
        scaleX = 0.25
        style = 0x66FFEB3B
    }

    /**
     * Runs every task due on Robolectric's main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 5 ms for up to 10 s while pumping the main looper, then idles once more so
     * values posted as the job finishes reach LiveData.
     */
    private fun await(job: Job) {
        val end = System.currentTimeMillis() + 10_000
        while (!job.isCompleted && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(5)
        }
        assertTrue("finished", job.isCompleted)
        idle()
    }

    /**
     * Same polling; the condition is checked once more after the wait, so a timeout fails the
     * test.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(5)
        }
        assertTrue("condition reached", condition())
    }
}
