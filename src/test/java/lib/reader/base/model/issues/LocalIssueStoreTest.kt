/*
 * Checks, under Robolectric with CatalogTestApp and a content server shared by the class, that
 * downloading an issue stores its files, state and events, and that a download without a server
 * fails cleanly. A recorder on the event bus collects every "evIssueDirUpdate" IssueDirEvent into
 * a list, which the tests wait on and then inspect. Each test takes an issue from the catalog,
 * starts its download and waits for the closing event.
 */
package lib.reader.base.model.issues

import com.obnomex.events.EventBus
import com.obnomex.events.EventListener
import com.obnomex.p4p.core.App
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import lib.reader.base.model.issues.storage.local.LocalIssueStore

/** Downloads of the issue store from the content server: files, states, events, failures. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CatalogTestApp::class)
class LocalIssueStoreTest {
    private val events = ArrayList<IssueDirEvent>()
    private val recorder = object : EventListener {
        override fun uiEvent(eventName: String?, data: Any?): Boolean {
            // Every event posted under that name is taken to carry an IssueDirEvent.
            events += data as IssueDirEvent
            return true
        }
    }

    @Before
    fun setUp() {
        EventBus.register("evIssueDirUpdate", recorder)
    }

    /**
     * Polls until the view state and its pdfPlaces are non-null, then returns that catalog.
     */
    private fun catalog() = App.get().let { app ->
        waitFor("the catalog") { app.viewState?.pdfPlaces != null }
        app.viewState.pdfPlaces
    }

    @Test
    fun downloadFetchesTheIssueFilesAndRemoveDeletesThem() {
        val issue = catalog().findIssue(1001)
        issue.downloadController.startDownload()
        waitFor("the download") { events.any { it.type == IssueDirEvent.Type.COMPLETE } }

        val pdf = File(issue.dir, "issue.pdf")
        // The expected bytes are the file the content server serves for group 10, issue 1001.
        assertEquals(File("stubs/data/catalog/10/1001/files/issue.pdf").readBytes().toList(), pdf.readBytes().toList())
        assertEquals(IssueDir.STATE_COMPLETE, issue.download.state())
        assertEquals(100, issue.downloadProgress.getProgress(100))
        // Only the first two events have a fixed order; others come between them and COMPLETE.
        assertEquals(listOf(IssueDirEvent.Type.QUEUED, IssueDirEvent.Type.STARTED), events.take(2).map { it.type })
        assertTrue(App.get().userIssuesPolicy.userIssuesModel.getIssues(null, true).contains(issue))

        issue.downloadController.delete()
        assertFalse(issue.dir.exists())
        assertEquals(IssueDir.STATE_NONE, issue.download.state())
        assertEquals(IssueDirEvent.Type.REMOVED, events.last().type)
    }

    @Test
    fun downloadWithoutServerEndsInAnErrorAndLeavesNothing() {
        val issue = catalog().findIssue(2002)
        // With the server stopped the download's requests fail; finally restarts it on the same
        // port, so the app's URLs still reach it.
        CatalogTestApp.content.stop()
        try {
            issue.downloadController.startDownload()
            waitFor("the failure") { events.any { it.isDownloadError } }
        } finally {
            CatalogTestApp.serveContent(CatalogTestApp.content.port)
        }

        assertEquals(IssueDir.STATE_NONE, issue.download.state())
        assertFalse(File(issue.dir, "issue.pdf").exists())
        // After the failure the store holds no running download.
        assertTrue(LocalIssueStore.isIdle())
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = CatalogTestApp.serveContent()

        @AfterClass
        @JvmStatic
        fun stopServer() = CatalogTestApp.stopContent()
    }
}
