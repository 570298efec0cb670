package com.obnomex.app.main.archive.magazines

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.obnomex.app.main.archive.ArchiveServers
import com.obnomex.app.main.archive.ArchiveTestActivity
import com.obnomex.app.main.archive.ArchiveTestApp
import com.obnomex.app.main.archive.ArchiveTestGraph
import com.obnomex.app.main.archive.ArchiveTestGraph.Companion.awaitValue
import com.obnomex.app.util.DownloadState
import com.obnomex.pdf.PdfReaderActivity
import org.junit.Assert.assertEquals
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** My magazines: the downloaded issues, their filters, opening them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ArchiveTestApp::class)
class MagazinesViewModelTest {
    private fun ids(list: List<app.config.Issue>) = list.map { it.id }

    @Test
    fun downloadedIssuesAreListedNewestFirstAndTheGroupAndYearFiltersNarrowThem() {
        val graph = ArchiveTestGraph()
        val magazines = graph.magazines()
        assertEquals(listOf<Int>(), ids(magazines.filteredIssues.awaitValue("the empty list")))

        graph.download(1000, 1003, 2002)
        assertEquals(listOf(1003, 2002, 1000), ids(magazines.filteredIssues.awaitValue("the issues") { it.size == 3 }))
        // a tab per group whose newest issue is on the device, by title
        assertEquals(listOf(10, 20), magazines.issues.awaitValue("the tabs") { it.size == 2 }.map { it.groupId })

        magazines.setSelectedGroup(10)
        assertEquals(listOf(1003, 1000), ids(magazines.filteredIssues.awaitValue("group 10") { it.size == 2 }))
        magazines.setSelectedGroup(20)
        assertEquals(listOf(2002), ids(magazines.filteredIssues.awaitValue("group 20") { it.size == 1 }))
        magazines.setSelectedGroup(null)
        magazines.setSelectedYear(2023)
        assertEquals(listOf(1000), ids(magazines.filteredIssues.awaitValue("2023") { it.size == 1 }))
        magazines.setSelectedGroup(20)
        assertEquals(listOf<Int>(), ids(magazines.filteredIssues.awaitValue("2023 of group 20") { it.isEmpty() }))
    }

    @Test
    fun tappingAnIssueOffersToOpenItInThePdfReader() {
        val graph = ArchiveTestGraph()
        val activity = Robolectric.buildActivity(ArchiveTestActivity::class.java).setup().get()
        graph.download(1001)
        val magazines = graph.magazines()
        val issue = magazines.filteredIssues.awaitValue("the issue") { it.isNotEmpty() }.single()
        magazines.getIssueState(issue).awaitValue("its state") { it == DownloadState.DOWNLOADED }

        magazines.handleIssueAction(issue)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PdfReaderActivity::class.java.name, started.component!!.className)
        assertEquals(File(issue.dir, "issue.pdf").path, started.getStringExtra(PdfReaderActivity.EXTRA_PDF_FILE_PATH))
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
