package com.obnomex.app.main.archive.books

import android.content.Intent
import com.obnomex.app.epubreader.DKEpubReaderActivity
import com.obnomex.app.main.archive.ArchiveServers
import com.obnomex.app.main.archive.ArchiveTestActivity
import com.obnomex.app.main.archive.ArchiveTestApp
import com.obnomex.app.main.archive.ArchiveTestGraph
import com.obnomex.app.main.archive.ArchiveTestGraph.Companion.awaitValue
import com.obnomex.app.util.BookmarkAccessState
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** My books: the books, the notes and the bookmarks the EPUB reader saved, opening and removing them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ArchiveTestApp::class)
class BooksViewModelTest {
    private lateinit var graph: ArchiveTestGraph
    private lateinit var activity: ArchiveTestActivity

    /** The reader read book 3001, downloaded when [onDevice]; My books opens. */
    private fun setUp(onDevice: Boolean = false): BooksViewModel {
        graph = ArchiveTestGraph()
        if (onDevice) graph.download(3001)
        activity = Robolectric.buildActivity(ArchiveTestActivity::class.java).setup().get()
        graph.readBook(activity)
        return graph.books()
    }

    private fun started(): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun notesAndBookmarksAreListedAndOpenTheBookWhereTheyAre() {
        val books = setUp(onDevice = true)
        val book = graph.issue(3001)
        assertEquals(listOf(3001), books.getIssues().awaitValue("the books") { it.isNotEmpty() }.map { it.id })
        val bookmark = books.bookmarksLiveData.awaitValue("the bookmarks") { it.size == 1 }.single()
        val note = books.highlightsLiveData.awaitValue("the notes") { it.size == 1 }.single()

        assertEquals(BookmarkAccessState.OPENED, books.getAccessState(bookmark))
        started().let {
            assertEquals(DKEpubReaderActivity::class.java.name, it.component!!.className)
            assertEquals(3001, it.getIntExtra("extraEpubDocumentId", -1))
            assertEquals(File(book.dir, "book.epub").path, it.getStringExtra("extraEpubFilePath"))
            assertEquals(bookmark.position, it.getDoubleExtra("extraEpubStartPosition", -1.0), 0.0)
        }
        assertEquals(BookmarkAccessState.OPENED, books.getAccessState(note))
        assertEquals(0.55, started().getDoubleExtra("extraEpubStartPosition", -1.0), 0.0)
    }

    @Test
    fun inEditModeATapRemovesTheNoteOrTheBookmark() {
        val books = setUp()
        val bookmark = books.bookmarksLiveData.awaitValue("the bookmarks") { it.size == 1 }.single()
        val note = books.highlightsLiveData.awaitValue("the notes") { it.size == 1 }.single()

        books.setBusy(true)
        assertEquals(BookmarkAccessState.REMOVED, books.getAccessState(bookmark))
        assertEquals(BookmarkAccessState.REMOVED, books.getAccessState(note))

        books.bookmarksLiveData.awaitValue("no bookmarks") { it.isEmpty() }
        books.highlightsLiveData.awaitValue("no notes") { it.isEmpty() }
    }

    @Test
    fun aNoteOfABookNotOnTheDeviceOffersTheDownloadThatOpensIt() {
        val books = setUp()
        val note = books.highlightsLiveData.awaitValue("the notes") { it.size == 1 }.single()

        assertEquals(BookmarkAccessState.NOT_DOWNLOADED, books.getAccessState(note))
        books.prefetch(note)
        waitFor("the reader") { shadowOf(activity).nextStartedActivity?.getIntExtra("extraEpubDocumentId", -1) == 3001 }
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = ArchiveServers.start()

        @AfterClass
        @JvmStatic
        fun stopServers() = ArchiveServers.stop()
    }
}
