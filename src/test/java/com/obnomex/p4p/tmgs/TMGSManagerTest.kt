/*
 * Checks that TMGSManager.init gives the search server's URL to the PDF reader, whose
 * ServerSearchProvider then finds a word in one stored issue. The reader's serverSearchUrl is
 * cleared before the test, so the URL can only come from the init. The stub PDF is copied into a
 * folder named after its issue id, and each hit is mapped back to a page index of the opened
 * document.
 */
package com.obnomex.p4p.tmgs

import android.app.Application
import app.config.GroupInfo
import com.obnomex.p4p.core.ActionCaller
import com.obnomex.pdf.PdfReaderConfig
import com.obnomex.pdf.controller.search.ServerSearchProvider
import com.obnomex.pdf.engine.PdfDocument
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.SearchServer
import java.io.File
import java.nio.file.Paths

/** The search service hands its server to the PDF reader, whose server search asks it about one issue. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TMGSManagerTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: SearchServer

    @Before
    fun startServer() {
        // The server serves stubs/data on a free port, and its URL reaches TMGSManager through the
        // URL setting.
        server = SearchServer.start(0, Paths.get("stubs/data"))
        System.setProperty(TMGSManager.URL_SETTING, server.url)
        PdfReaderConfig.getInstance().serverSearchUrl = null
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty(TMGSManager.URL_SETTING)
    }

    @Test
    fun thePdfReadersServerSearchFindsTheWordsPageOfTheOpenIssue() {
        // The policy answers false or empty to every callback, so only the server URL matters
        // here.
        TMGSManager.init(object : TmgsPolicy() {
            override fun articleClicked(caller: ActionCaller, art: TmgsArticle) = false
            override fun genSearchableGroups() = emptyList<GroupInfo>()
            override fun noNetworkForTMGSAction() = false
            override fun showExtendedGroupName() = false
            override fun isThemenMonitorActive() = false
        })
        // the issue on the device: its folder is named by the issue id, as the issue store names it
        val issueDir = File(folder.root, "1001").apply { mkdirs() }
        val pdf = File("stubs/data/catalog/10/1001/files/issue.pdf").copyTo(File(issueDir, "issue.pdf"))
        // PDFBox has to be initialized with the context before PdfDocument opens the file.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication())
        val document = PdfDocument(pdf)

        val hits = ServerSearchProvider(issueDir, document).search("river")

        // Page index 2 is the issue's third page, and it is the only hit.
        assertEquals(listOf(2), hits.map { document.pages.indexOf(it.page) })
        assert(hits[0].text.contains("follows the river")) { hits[0].text }
    }
}
