/*
 * Opens issue 1001 of the content server the way the app does, then checks the reader and its
 * server search. The content server runs for the whole class under CatalogTestApp. openServedIssue
 * builds the PdfReader with the two activity classes and waits for the catalog. It then downloads
 * 1001 through its download controller, opens it via issueActionPolicy from a bare
 * P4PBaseActivity, and builds the reader from the intent that host started. The second test points
 * the reader's server search at a local SearchServer, and @After clears that URL again.
 */
package com.obnomex.app.pdfreader

import android.view.View
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.P4PBaseActivity
import com.obnomex.pdf.PdfReader
import com.obnomex.pdf.PdfReaderActivity
import lib.reader.base.model.issues.CatalogTestApp
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import android.view.inputmethod.EditorInfo
import com.obnomex.pdf.PdfReaderConfig
import com.obnomex.pdf.controller.TextSearch
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.SearchServer
import java.io.File
import java.nio.file.Paths

/** An issue of the content server, downloaded by the issue store and opened by the app's issue actions. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CatalogTestApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ServedPdfIssueTest {
    @After
    fun noServerSearch() {
        // The config is a singleton, so the search URL one test sets is cleared after each test
        // and does not reach the next.
        PdfReaderConfig.getInstance().setServerSearchUrl(null)
    }

    /** Downloads the issue 1001 and opens it as the kiosk does. */
    private fun openServedIssue(): DKPdfReaderActivity {
        val app = App.get()
        PdfReader.PdfReaderBuilder(app, DKPdfReaderActivity::class.java)
            .setArticleViewActivityClass(DKPdfArticleViewActivity::class.java).build()
        waitFor("the catalog") { app.viewState?.pdfPlaces != null }
        val issue = app.viewState.pdfPlaces.findIssue(1001)
        issue.downloadController.startDownload()
        // The issue may only be opened once its folder is complete.
        waitFor("the download") { issue.issueDir.isComplete }
        val host = Robolectric.buildActivity(P4PBaseActivity::class.java).setup().get()

        // openIssue must report that it acted; the started intent is then read from the host's
        // shadow.
        assertTrue(app.issueActionPolicy.openIssue(host, issue, -1, false, this, null))
        val opened = shadowOf(host).nextStartedActivity
        // The intent must carry the path of issue.pdf inside the downloaded issue folder.
        assertEquals(File(issue.dir, "issue.pdf").path, opened.getStringExtra(PdfReaderActivity.EXTRA_PDF_FILE_PATH))
        // settle() runs the main looper for a second, so the reader's opening animations are over
        // before the checks.
        return Robolectric.buildActivity(DKPdfReaderActivity::class.java, opened).setup().get().also { settle() }
    }

    @Test
    fun aDownloadedIssueOpensInTheReaderWithItsPagesAndArticles() {
        val reader = openServedIssue()

        // The served issue has 3 pages, and the reader starts on the first.
        assertEquals(3, reader.adapter.count)
        assertArrayEquals(intArrayOf(0), reader.currRawPageIdx)
        assertEquals("Cycling Monthly 1/2024", reader.binding.pdfReaderPagesBar.pagesTitle.text.toString())
        assertEquals("01/2024", reader.binding.pdfReaderPagesBar.pagesDate.text.toString())
        // requestPage is retried with a no-op callback until it returns non-null. awaitMain runs
        // the main looper between tries and gives up after 3000 rounds.
        awaitMain { reader.tileManager.requestPage(0, 400) {} != null }
        // the articles the server sends with the issue (media.json)
        reader.selectRawPageIdx(1, false)
        settle()
        assertEquals(View.VISIBLE, reader.binding.pdfReaderArticlesButton.visibility)
        assertEquals("Winter riding needs little more than lights, mudguards and a warm layer",
            reader.pdfMedia.getArticlesOnPage(1).single().let { (it as com.obnomex.p4p.pdfmedia.PdfMedia.PdfArticleJson).content.getString("title") })
    }

    @Test
    fun theReadersServerSearchFindsTheIssuesPagesOnTheSearchServer() {
        // Started with port 0 and the stub data folder; its url is read back for the config.
        val search = SearchServer.start(0, Paths.get("stubs/data"))
        try {
            PdfReaderConfig.getInstance().setServerSearchUrl(search.url)
            val reader = openServedIssue()
            val input = reader.binding.pdfReaderSearchOverlay.searchEditText
            input.setText("river")
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            val results = reader.binding.pdfReaderSearchOverlay.resultsList.adapter as TextSearch
            awaitMain { results.results.isNotEmpty() }

            // The only hit is on the page with id 2, and its text holds the query word.
            assertEquals(listOf(2), results.results.map { it.page.id })
            assertTrue(results.results[0].text, results.results[0].text.contains("river"))
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            search.stop()
        }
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
