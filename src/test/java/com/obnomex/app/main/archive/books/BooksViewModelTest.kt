/*
 * Works on ArchiveTestGraph. Book 3001 is read in a host activity through the EPUB reader's view
 * models, which leaves one bookmark and one note on a book that was never downloaded;
 * BooksViewModel is then made from the graph. One test turns on edit mode with setBusy(true) and
 * checks that asking for an item's access state removes that item. The other checks the
 * NOT_DOWNLOADED state and that prefetch leads to the reader starting. ArchiveServers runs once
 * for the whole class.
 */
package com.obnomex.app.main.archive.books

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

/** My books' notes and bookmarks: removing them, and one of a book not on the device (listing and opening: ArchiveFromStartTest). */
@RunWith(RobolectricTestRunner::class)
@Config(application = ArchiveTestApp::class)
class BooksViewModelTest {
    private lateinit var graph: ArchiveTestGraph
    private lateinit var activity: ArchiveTestActivity

    /** The reader read book 3001 (not on the device); My books opens. */
    private fun setUp(): BooksViewModel {
        // The graph comes first because it waits for the catalog; the activity then hosts the
        // reader's view models.
        graph = ArchiveTestGraph()
        activity = Robolectric.buildActivity(ArchiveTestActivity::class.java).setup().get()
        graph.readBook(activity)
        // Built after the reading, so its lists already hold the bookmark and the note.
        return graph.books()
    }

    @Test
    fun inEditModeATapRemovesTheNoteOrTheBookmark() {
        val books = setUp()
        val bookmark = books.bookmarksLiveData.awaitValue("the bookmarks") { it.size == 1 }.single()
        val note = books.highlightsLiveData.awaitValue("the notes") { it.size == 1 }.single()

        // Edit mode: from here on getAccessState answers REMOVED.
        books.setBusy(true)
        assertEquals(BookmarkAccessState.REMOVED, books.getAccessState(bookmark))
        assertEquals(BookmarkAccessState.REMOVED, books.getAccessState(note))

        // Answering REMOVED also removes the item, so both lists end empty.
        books.bookmarksLiveData.awaitValue("no bookmarks") { it.isEmpty() }
        books.highlightsLiveData.awaitValue("no notes") { it.isEmpty() }
    }

    @Test
    fun aNoteOfABookNotOnTheDeviceOffersTheDownloadThatOpensIt() {
        val books = setUp()
        val note = books.highlightsLiveData.awaitValue("the notes") { it.size == 1 }.single()

        // Book 3001 is not on the device.
        assertEquals(BookmarkAccessState.NOT_DOWNLOADED, books.getAccessState(note))
        books.prefetch(note)
        // The intent is read from the host activity, which started the reader; the default of -1
        // never matches.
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
