/*
 * Syncs cloud bookmarks with a local bookmarks server that keeps its files in a temporary folder.
 * A "device" is modeled by CloudBookmarksPolicy's local folder: newDevice resets the policy, swaps
 * the folder's contents and opens the store again. One test carries a bookmark to a second device
 * and deletes it there, checking the server and the first device. The other keeps a change queued
 * while the server is down and pushes it once the server is back.
 */
package com.obnomex.p4p.policies.bookmarks.cloud

import android.app.Application
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.BookmarksServer
import java.io.File
import java.util.concurrent.TimeUnit

/** The cloud bookmarks store against the bookmarks server of stubs/ on a free port. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CloudBookmarksTest {
    /**
     * The rule holds both the server's storage and the saved copies of device folders, and removes
     * them after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: BookmarksServer
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // Each test gets a new server in an empty folder. The URL setting is set before reset so
        // that the next init reads it.
        server = BookmarksServer.start(0, folder.newFolder("bookmarks").toPath())
        System.setProperty(CloudBookmarksPolicy.URL_SETTING, server.baseUrl)
        // Clears the store state kept by the policy, so each test's init starts fresh.
        CloudBookmarksPolicy.reset()
    }

    @After
    fun stopServer() {
        CloudBookmarksPolicy.reset()
        System.clearProperty(CloudBookmarksPolicy.URL_SETTING)
        server.stop()
    }

    @Test
    fun bookmarksReachOtherDevicesOfTheUserAndGoWhenRemoved() {
        val store = CloudBookmarksPolicy.init(app)
        val bookmark = store.createBookmark("{\"chapterIndex\":3}", 42, 42)!!
        bookmark.setFilePath(bookmark.document.file.absolutePath)
        store.addBookmark(bookmark)
        // synchronize returns a future whose value is true when the sync succeeded. The wait is
        // capped at 10 s.
        assertTrue(store.synchronize().get(10, TimeUnit.SECONDS))
        // Each bookmark on the server is one .json file.
        assertEquals(1, serverFiles().size)

        // another device of the same user: nothing on it until it synchronizes
        val firstDevice = folder.newFolder("first")
        // The first device's state is saved here, because newDevice wipes the shared local folder.
        localFolder().copyRecursively(firstDevice)
        val other = newDevice(null)
        assertEquals(0, other.getAllBookmarks(false).size)
        assertTrue(other.synchronize().get(10, TimeUnit.SECONDS))
        val arrived = other.getAllBookmarks(false).single()
        assertEquals(Bookmark.TYPE_EPUB, arrived.type)
        assertEquals(42, arrived.documentId)
        assertEquals("{\"chapterIndex\":3}", arrived.contentFile.readText())

        // removed there: gone from the server, and from the first device at its next synchronization
        arrived.delete()
        assertEquals(0, other.getAllBookmarks(false).size)
        assertTrue(other.synchronize().get(10, TimeUnit.SECONDS))
        assertEquals(0, serverFiles().size)
        // Restoring the saved folder shows the first device still holding the bookmark until it
        // next syncs.
        val first = newDevice(firstDevice)
        assertEquals(1, first.getAllBookmarks(false).size)
        assertTrue(first.synchronize().get(10, TimeUnit.SECONDS))
        assertEquals(0, first.getAllBookmarks(false).size)
    }

    @Test
    fun changesStayQueuedWhileTheServerIsAway() {
        val store = CloudBookmarksPolicy.init(app)
        server.stop()
        store.addBookmark(store.createBookmark("{}", 5, 5)!!)
        // The sync fails while the server is away, but the bookmark stays in the store, ready for
        // the next try.
        assertEquals(false, store.synchronize().get(10, TimeUnit.SECONDS))
        assertEquals(1, store.getAllBookmarks(false).size)

        // The new server reuses the same storage folder on a new free port, so the URL setting has
        // to be updated before the next sync.
        server = BookmarksServer.start(0, folder.root.toPath().resolve("bookmarks"))
        System.setProperty(CloudBookmarksPolicy.URL_SETTING, server.baseUrl)
        assertTrue(store.synchronize().get(10, TimeUnit.SECONDS))
        assertEquals(1, serverFiles().size)
    }

    /** The store opened again with the local state of [state] (null: an empty device; same user). */
    private fun newDevice(state: File?): CloudBookmarksPolicy {
        // The order matters: reset first, then wipe and refill the local folder, then init, so
        // that init reads only the given state.
        CloudBookmarksPolicy.reset()
        localFolder().deleteRecursively()
        state?.copyRecursively(localFolder())
        return CloudBookmarksPolicy.init(app)
    }

    private fun localFolder() = File(app.filesDir, "cloudBookmarks")

    /**
     * Counts the bookmark files on the server by walking its storage folder.
     */
    private fun serverFiles(): List<File> =
        folder.root.resolve("bookmarks").walk().filter { it.isFile && it.name.endsWith(".json") }.toList()
}
