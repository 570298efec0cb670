/*
 * Checks the download states the repository reports for two catalog issues. The free issue 1001
 * starts DOWNLOADABLE and the paid 1002 starts NO_ACCESS. The test then downloads the free issue
 * and records every state it passes through on the way. Finally it deletes the issue and waits for
 * DOWNLOADABLE again.
 */
package com.obnomex.app.repository

import com.obnomex.app.util.DownloadState
import com.obnomex.p4p.core.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import lib.reader.base.model.issues.CatalogTestApp
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The download state of issues as the repository derives it from access and the issue store. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CatalogTestApp::class)
class IssuesRepositoryTest {

    @Test
    fun stateFollowsAccessAndTheIssueStore() {
        val app = App.get()
        waitFor("the catalog") { app.viewState?.pdfPlaces != null }
        // The repository collects on the main dispatcher and does its I/O on the IO dispatcher.
        val repository = IssuesRepository(CoroutineScope(SupervisorJob() + Dispatchers.Main), Dispatchers.IO)
        val free = app.viewState.pdfPlaces.findIssue(1001)
        val paid = app.viewState.pdfPlaces.findIssue(1002)
        val state = repository.getStateFor(free)
        val paidState = repository.getStateFor(paid)
        // An empty observer keeps the state active, so it goes on updating.
        state.observeForever { }
        waitFor("the first states") { state.value != null && paidState.value != null }
        assertEquals(DownloadState.NO_ACCESS, paidState.value)
        assertEquals(DownloadState.DOWNLOADABLE, state.value)

        val seen = ArrayList<DownloadState>()
        state.observeForever { seen += it }
        free.downloadController.startDownload()
        waitFor("the download") { state.value == DownloadState.DOWNLOADED }
        // on the way: queued or downloading (states the store passes quickly may be skipped)
        val between = seen.subList(1, seen.indexOf(DownloadState.DOWNLOADED))
        assertEquals(emptyList<DownloadState>(), between - setOf(DownloadState.DOWNLOAD_QUEUED, DownloadState.DOWNLOADING))
        free.downloadController.delete()
        waitFor("the removal") { state.value == DownloadState.DOWNLOADABLE }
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
