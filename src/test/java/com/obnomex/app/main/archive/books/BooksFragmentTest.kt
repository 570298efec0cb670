package com.obnomex.app.main.archive.books

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.obnomex.app.main.archive.ArchiveServers
import com.obnomex.app.main.archive.ArchiveTestActivity
import com.obnomex.app.main.archive.ArchiveTestApp
import com.obnomex.app.main.archive.ArchiveTestGraph
import com.obnomex.app.main.archive.books.ui.BooksFragment
import com.obnomex.util.FileSizeFormatter
import delius.klasing.android.R
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The My books screen: the books, the notes and the bookmarks tabs and the storage the books take. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ArchiveTestApp::class, qualifiers = "w411dp-h1600dp")
class BooksFragmentTest {
    private lateinit var screen: View

    private fun tabs() = screen.findViewById<TabLayout>(R.id.archive_tabLayout).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!! } }

    /** The texts of the views [id] of the shown list's items. */
    private fun texts(id: Int): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        val list = screen.findViewById<RecyclerView>(R.id.list) ?: return emptyList()
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    @Test
    fun theTabsListTheBooksTheNotesAndTheBookmarks() {
        val graph = ArchiveTestGraph()
        graph.download(3001)
        val activity = Robolectric.buildActivity(ArchiveTestActivity::class.java).setup().get()
        graph.readBook(activity)
        ArchiveTestActivity.viewModels[BooksViewModel::class.java] = { graph.books() }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, BooksFragment()).commitNow()
        screen = activity.findViewById(android.R.id.content)

        waitFor("the books") { texts(R.id.issue_titleLabel) == listOf("Tour Notes") }
        assertEquals("My books", screen.findViewById<TextView>(R.id.archive_title).text)
        assertEquals(listOf("Overview", "Notes", "Bookmarks"), tabs().map { it.text })
        assertEquals(View.GONE, screen.findViewById<View>(R.id.titles_tab_layout).visibility)
        waitFor("the storage used") {
            screen.findViewById<TextView>(R.id.archive_downloadsSizeText).text == FileSizeFormatter.format(graph.issue(3001).downloadedSize)
        }

        tabs()[1].select()
        waitFor("the notes") { texts(R.id.highlight_title) == listOf("a pass in the mist") }
        assertEquals(listOf("Tour Notes"), texts(R.id.highlight_bookTitle))

        tabs()[2].select()
        waitFor("the bookmarks") { texts(R.id.bookmark_bookTitle) == listOf("Tour Notes") }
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
