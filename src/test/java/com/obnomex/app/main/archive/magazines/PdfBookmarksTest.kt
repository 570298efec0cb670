/*
 * Checks through Robolectric that the magazines view model lists PDF bookmarks from the cloud
 * bookmarks store and acts on them. Each test calls setUp for a fresh ArchiveTestGraph and
 * activity, seeds the store with bookmark(), and then waits on the view model's bookmarks LiveData
 * with awaitValue before it asserts anything. The archive servers start once before the class and
 * stop after it, so both tests share them and anything already synchronized to the server.
 */
package com.obnomex.app.main.archive.magazines

import android.app.Activity
import com.obnomex.app.main.archive.ArchiveServers
import com.obnomex.app.main.archive.ArchiveTestActivity
import com.obnomex.app.main.archive.ArchiveTestApp
import com.obnomex.app.main.archive.ArchiveTestGraph
import com.obnomex.app.main.archive.ArchiveTestGraph.Companion.awaitValue
import com.obnomex.app.util.BookmarkAccessState
import com.obnomex.p4p.policies.bookmarks.cloud.Bookmark
import com.obnomex.p4p.policies.bookmarks.cloud.CloudBookmarksPolicy
import com.obnomex.pdf.PdfReaderActivity
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/** My magazines' bookmarks: the PDF pages the reader bookmarked in the cloud bookmarks store. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ArchiveTestApp::class)
class PdfBookmarksTest {
    private lateinit var graph: ArchiveTestGraph
    private lateinit var activity: Activity
    /**
     * A getter, so each use calls CloudBookmarksPolicy.get() again instead of holding one instance
     * across tests.
     */
    private val store get() = CloudBookmarksPolicy.get()

    /** A bookmark as the PDF reader stores it (type 1: a PDF page; pageNumber: the page's index). */
    private fun bookmark(issueId: Int, page: Int, type: Int = 1): Bookmark =
        store.createBookmark(type, "{\"page\":$page}", issueId, issueId)!!.also {
            // The page goes both into the JSON payload and into pageNumber before addBookmark, so
            // the stored bookmark already carries its page; the !! above fails the test at once if
            // createBookmark returns null.
            it.pageNumber = page
            store.addBookmark(it)
        }

    private fun setUp(): MagazinesViewModel {
        graph = ArchiveTestGraph()
        // The activity is kept so the first test can ask its shadow which activity the prefetch
        // started.
        activity = Robolectric.buildActivity(ArchiveTestActivity::class.java).setup().get()
        return graph.magazines()
    }

    @Test
    fun pdfBookmarksAreListedByTitleAndOneOfAnIssueNotOnTheDeviceDownloadsItOrSaysWhyNot() {
        val magazines = setUp()
        val first = bookmark(1001, 4)
        val notOnDevice = bookmark(2002, 1)
        val notReadable = bookmark(1002, 2)
        bookmark(3001, 0, Bookmark.TYPE_EPUB)

        // by the issue's title; the EPUB bookmark is My books'
        val listed = magazines.bookmarks.awaitValue("the bookmarks") { it.size == 3 }
        // The bookmarks were created for issues 1001, 2002 and 1002, and the expected order swaps
        // the last two, so a list kept in insertion order fails here.
        assertEquals(listOf(first.id, notReadable.id, notOnDevice.id), listed.map { it.id })

        // a free issue no longer on the device is downloaded and opened; a paid one without access not
        assertEquals(BookmarkAccessState.NOT_DOWNLOADED, magazines.getAccessState(notOnDevice))
        // prefetch starts the download, and waitFor polls until the next started activity's PDF
        // path lies inside issue 2002's directory, which shows the downloaded file was opened.
        magazines.prefetch(notOnDevice)
        waitFor("the reader") { shadowOf(activity).nextStartedActivity?.getStringExtra(PdfReaderActivity.EXTRA_PDF_FILE_PATH)?.startsWith(graph.issue(2002).dir.path) ?: false }
        assertEquals(BookmarkAccessState.NO_ACCESS, magazines.getAccessState(notReadable))
    }

    @Test
    fun inEditModeATapRemovesTheBookmarkHereAndOnTheServer() {
        val magazines = setUp()
        val removed = bookmark(1001, 4)
        val kept = bookmark(1001, 7)
        magazines.bookmarks.awaitValue("the bookmarks") { it.size == 2 }

        // With busy mode on, the test expects getAccessState to remove the bookmark and report
        // REMOVED instead of an access state.
        magazines.setBusy(true)
        assertEquals(BookmarkAccessState.REMOVED, magazines.getAccessState(removed))

        assertEquals(listOf(kept.id), magazines.bookmarks.awaitValue("the rest") { it.size == 1 }.map { it.id })
        // synchronize() returns a future that must complete with true within 10 seconds, so the
        // server checks below see the state after the removal was sent.
        assertTrue(store.synchronize().get(10, TimeUnit.SECONDS))
        assertTrue(kept.id in ArchiveServers.bookmarksOnServer())
        assertFalse(removed.id in ArchiveServers.bookmarksOnServer())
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
