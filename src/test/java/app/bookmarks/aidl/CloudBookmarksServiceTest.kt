package app.bookmarks.aidl

import android.app.Application
import android.content.Intent
import android.os.IBinder
import com.obnomex.p4p.policies.bookmarks.cloud.Bookmark
import com.obnomex.p4p.policies.bookmarks.cloud.CloudBookmarksPolicy
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.BookmarksServer
import java.io.File

/** The cloud bookmarks through the binder of the bookmarks service, as a client in another process sees it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CloudBookmarksServiceTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: BookmarksServer
    private lateinit var serverData: File

    @Before
    fun startServer() {
        serverData = folder.newFolder("bookmarks")
        server = BookmarksServer.start(0, serverData.toPath())
        System.setProperty(CloudBookmarksPolicy.URL_SETTING, server.baseUrl)
        CloudBookmarksPolicy.reset()
    }

    @After
    fun stopServer() {
        CloudBookmarksPolicy.reset()
        System.clearProperty(CloudBookmarksPolicy.URL_SETTING)
        server.stop()
    }

    /** The service's binder as another process gets it: calls go through parcels (the proxy). */
    private fun bind(): BookmarksService {
        val service = Robolectric.buildService(CloudBookmarksService::class.java).create().get()
        val binder = service.onBind(Intent(RuntimeEnvironment.getApplication(), CloudBookmarksService::class.java))
        val remote = object : IBinder by binder {
            override fun queryLocalInterface(descriptor: String) = null
        }
        return BookmarksService.BookmarksServiceStub.asInterface(remote)
    }

    @Test
    fun aBookmarkAddedThroughTheBinderIsReadBackThroughIt() {
        val bookmarks = bind()

        bookmarks.saveBookmark(1001, Bookmark.TYPE_PDF, 4, CloudBookmarksService.ACTION_ADD)
        bookmarks.updateBookmarkTitle(1001, Bookmark.TYPE_PDF, "Cycling Monthly 1/2024")

        assertTrue(bookmarks.isBookmarked(1001, Bookmark.TYPE_PDF))
        assertTrue(bookmarks.hasBookmark(1001, Bookmark.TYPE_PDF, "{\"page\":4}"))
        assertFalse(bookmarks.isBookmarked(1001, Bookmark.TYPE_EPUB))
        assertEquals(1, bookmarks.getBookmarkCount(1001))
        val listed = org.json.JSONArray(bookmarks.getBookmarkData(null)).getJSONObject(0)
        val read = JSONObject(bookmarks.getBookmarkData(listed.getString("id")))
        assertEquals(4, read.getInt("pageNumber"))
        assertEquals("Cycling Monthly 1/2024", read.getString("title"))
        assertEquals(1001, read.getInt("docNo"))

        // synchronized with the bookmarks server
        bookmarks.syncBookmarks()
        val end = System.currentTimeMillis() + 10_000
        while (serverData.walk().none { it.isFile && it.name.endsWith(".json") } && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(1, serverData.walk().count { it.isFile && it.name.endsWith(".json") })

        bookmarks.saveBookmark(1001, Bookmark.TYPE_PDF, 4, CloudBookmarksService.ACTION_REMOVE)
        assertEquals(0, bookmarks.getBookmarkCount(1001))
    }
}
