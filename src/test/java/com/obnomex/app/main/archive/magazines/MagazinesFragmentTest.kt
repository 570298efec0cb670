package com.obnomex.app.main.archive.magazines

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.obnomex.app.main.archive.ArchiveServers
import com.obnomex.app.main.archive.ArchiveTestActivity
import com.obnomex.app.main.archive.ArchiveTestApp
import com.obnomex.app.main.archive.ArchiveTestGraph
import com.obnomex.app.main.archive.magazines.ui.MagazinesFragment
import com.obnomex.p4p.policies.bookmarks.cloud.CloudBookmarksPolicy
import com.obnomex.pdf.PdfReaderActivity
import com.obnomex.util.FileSizeFormatter
import delius.klasing.android.R
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The My magazines screen: tabs, grid, storage figure, edit mode, bookmarks tab. */
@RunWith(RobolectricTestRunner::class)
// tall enough for the whole grid
@Config(application = ArchiveTestApp::class, qualifiers = "w411dp-h1600dp")
class MagazinesFragmentTest {
    private lateinit var screen: View

    private fun tabs(id: Int) = screen.findViewById<TabLayout>(id).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!! } }

    private fun list() = screen.findViewById<RecyclerView>(R.id.list)

    /** The texts of the views [id] of the list's items. */
    private fun texts(id: Int): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        val list = list()
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    @Test
    fun theScreenListsFiltersEditsAndShowsTheStorageUsedAndTheBookmarks() {
        val graph = ArchiveTestGraph()
        graph.download(1000, 1003, 2002)
        CloudBookmarksPolicy.get().let { store ->
            store.createBookmark(1, "{\"page\":4}", 1003, 1003)!!.also { it.pageNumber = 4; store.addBookmark(it) }
            store.createBookmark(1, "{\"page\":0}", 2002, 2002)!!.also { it.pageNumber = 0; store.addBookmark(it) }
        }
        ArchiveTestActivity.viewModels[MagazinesViewModel::class.java] = { graph.magazines() }
        val activity = Robolectric.buildActivity(ArchiveTestActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, MagazinesFragment()).commitNow()
        screen = activity.findViewById<View>(android.R.id.content)

        waitFor("the grid") { texts(R.id.issue_titleLabel).size == 3 }
        assertEquals(listOf("Cycling Monthly 3/2024", "Harbour and Sea 2/2024", "Cycling Monthly 12/2023"), texts(R.id.issue_titleLabel))
        assertEquals("My magazines", screen.findViewById<TextView>(R.id.archive_title).text)
        assertEquals(listOf("Overview", "Bookmarks"), tabs(R.id.archive_tabLayout).map { it.text })
        assertEquals(listOf("All", "Cycling Monthly", "Harbour and Sea"), tabs(R.id.titles_tab_layout).map { it.text })
        val total = listOf(1000, 1003, 2002).sumOf { graph.issue(it).downloadedSize }
        assertEquals(FileSizeFormatter.format(total), screen.findViewById<TextView>(R.id.archive_downloadsSizeText).text)

        // a group tab shows that group's issues
        tabs(R.id.titles_tab_layout)[2].select()
        waitFor("group 20") { texts(R.id.issue_titleLabel) == listOf("Harbour and Sea 2/2024") }
        tabs(R.id.titles_tab_layout)[0].select()
        waitFor("all groups") { texts(R.id.issue_titleLabel).size == 3 }

        // edit mode: remove buttons on the tiles; removing one leaves the others
        screen.findViewById<View>(R.id.archive_deleteButton).performClick()
        waitFor("the remove buttons") { texts(R.id.issue_removeButton).size == 3 && list().getChildAt(1).findViewById<View>(R.id.issue_removeButton).isShown }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.archive_cancelButton).visibility)
        list().getChildAt(1).findViewById<View>(R.id.issue_removeButton).performClick()
        waitFor("the rest") { texts(R.id.issue_titleLabel) == listOf("Cycling Monthly 3/2024", "Cycling Monthly 12/2023") }
        assertFalse(graph.issue(2002).dir.exists())
        val rest = listOf(1000, 1003).sumOf { graph.issue(it).downloadedSize }
        waitFor("the storage figure") { screen.findViewById<TextView>(R.id.archive_downloadsSizeText).text == FileSizeFormatter.format(rest) }
        screen.findViewById<View>(R.id.archive_cancelButton).performClick()

        // the bookmarks tab; the bookmark of the issue just removed offers to download it again
        tabs(R.id.archive_tabLayout)[1].select()
        waitFor("the bookmarks") { texts(R.id.bookmark_pageNumber) == listOf("Page 5", "Page 1") }
        assertEquals(listOf("Cycling Monthly 3/2024", "Harbour and Sea 2/2024"), texts(R.id.bookmark_nameLabel))
        assertEquals(listOf("Cycling Monthly", "Harbour and Sea"), texts(R.id.bookmark_titleLabel))
        list().getChildAt(1).findViewById<View>(R.id.bookmark_cover).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.download_to_open), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the reader of 2002") {
            shadowOf(activity).nextStartedActivity?.getStringExtra(PdfReaderActivity.EXTRA_PDF_FILE_PATH)
                ?.startsWith(graph.issue(2002).dir.path) ?: false
        }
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
