package com.obnomex.app.usecases.account

import app.config.Issue
import com.obnomex.events.EventBus
import com.obnomex.events.EventListener
import com.obnomex.p4p.core.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import lib.reader.base.model.issues.CatalogTestApp
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import lib.reader.base.model.issues.IssueDirEvent
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.ContentServer
import java.io.File
import java.nio.file.Paths

/** Storage used by downloaded issues (the archives' figure), PDF and EPUB apart. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CatalogTestApp::class)
class UsedSpaceCalculatorTest {
    private val finished = ArrayList<IssueDirEvent>()
    private val recorder = object : EventListener {
        override fun uiEvent(eventName: String?, data: Any?): Boolean {
            (data as IssueDirEvent).takeIf { it.isSuccess }?.let { finished += it }
            return false
        }
    }

    private fun download(issue: Issue) {
        EventBus.register("evIssueDirUpdate", recorder)
        issue.downloadController.startDownload()
        waitFor("the download of ${issue.id}") { finished.any { it.issue.id == issue.id } }
    }

    @Test
    fun theFiguresFollowDownloadsAndRemovalsByKind() {
        val app = App.get()
        waitFor("the catalog") { app.viewState?.pdfPlaces != null }
        val calculator = UsedSpaceCalculator(app.userIssuesPolicy, CoroutineScope(SupervisorJob()), Dispatchers.IO)
        val pdf = calculator("pdf").apply { observeForever { } }
        val epub = calculator("epub").apply { observeForever { } }
        waitFor("the first figures") { pdf.value == 0L && epub.value == 0L }

        // the bytes of the issues' files as the content server serves them
        val pdfBytes = File("stubs/data/catalog/10/1001/files").listFiles()!!.sumOf { it.length() }
        val epubBytes = File("stubs/data/catalog/30/3001/files").listFiles()!!.sumOf { it.length() }
        val magazine = app.viewState.pdfPlaces.findIssue(1001)
        download(magazine)
        waitFor("the PDF figure") { pdf.value == pdfBytes }
        assertEquals(0L, epub.value)

        download(app.viewState.pdfPlaces.findIssue(3001))
        waitFor("the EPUB figure") { epub.value == epubBytes }
        assertEquals(pdfBytes, pdf.value)

        magazine.downloadController.delete()
        waitFor("the PDF figure after the removal") { pdf.value == 0L }
        assertEquals(epubBytes, epub.value)
    }

    companion object {
        private lateinit var server: ContentServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ContentServer.start(0, Paths.get("stubs/data"))
            System.setProperty("PLATFORM_BASE_URL_PROD", server.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty("PLATFORM_BASE_URL_PROD")
        }
    }
}
