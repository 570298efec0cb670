package com.obnomex.app.main.tmgs

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import app.config.GroupInfo
import com.obnomex.p4p.core.ActionCaller
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.P4PBaseActivity
import com.obnomex.p4p.tmgs.TMGSManager
import com.obnomex.p4p.tmgs.TmgsArticle
import com.obnomex.p4p.tmgs.TmgsPolicy
import delius.klasing.android.R
import lib.reader.base.model.issues.CatalogTestApp
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.ContentServer
import stubs.SearchServer
import java.nio.file.Paths

/** The search screen, hosted by a test activity, against the content and search servers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CatalogTestApp::class)
class SearchScreenTest {
    class HostActivity : P4PBaseActivity()

    /** Searches every group of the catalog; the app's policy (TmgsArticleHandler) is not in the build yet. */
    class CatalogPolicy : TmgsPolicy() {
        override fun articleClicked(caller: ActionCaller, art: TmgsArticle) = false
        override fun genSearchableGroups(): List<GroupInfo> = App.get().viewState.pdfPlaces.groups
        override fun noNetworkForTMGSAction() = false
        override fun showExtendedGroupName() = true
        override fun isThemenMonitorActive() = false
    }

    @Before
    fun startSearch() {
        waitFor("the catalog") { App.get().viewState?.pdfPlaces != null }
        TMGSManager.init(CatalogPolicy())
    }

    private fun open(vararg args: Pair<String, Any>): View {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = DKTMGSSearchFragment().apply { arguments = bundleOf(*args) }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.requireView()
    }

    /** Types [query] and presses the keyboard's search key; returns when the search answered. */
    private fun search(screen: View, query: String) {
        val field = screen.findViewById<EditText>(R.id.tmgs_query)
        field.setText(query)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("the search") { screen.findViewById<View>(R.id.tmgs_progress).visibility == View.GONE }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The shown rows: title, page, text; the date and the arrow only when the row shows them. */
    private fun rows(screen: View): List<List<String>> {
        val list = screen.findViewById<RecyclerView>(R.id.tmgs_list)
        if (list.visibility != View.VISIBLE) return emptyList()
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            listOf(R.id.tmgs_item_title, R.id.tmgs_item_page, R.id.tmgs_item_text, R.id.tmgs_item_date, R.id.tmgs_item_accessory)
                .filter { row.findViewById<View>(it).visibility == View.VISIBLE }
                .map { (row.findViewById<View>(it) as? TextView)?.text?.toString() ?: "arrow" }
        }
    }

    @Test
    fun aWordOnPageTwoOfAnIssueListsThatIssueAndPage() {
        val screen = open("TMGS_PDF_GROUPS" to "10,20")
        search(screen, "Mudguards")

        val rows = rows(screen)
        assertEquals(1, rows.size)
        assertEquals(listOf("Cycling Monthly – 2024/1", "Page 2"), rows[0].take(2))
        assertEquals(3, rows[0].size)
        assert(rows[0][2].contains("lights, mudguards and a warm layer")) { rows[0][2] }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tmgs_empty).visibility)
    }

    @Test
    fun aWordOnNoPageShowsTheEmptyTextAndAnEmptyQueryShowsNothing() {
        val screen = open()
        search(screen, "submarine")

        assertEquals(emptyList<List<String>>(), rows(screen))
        val empty = screen.findViewById<TextView>(R.id.tmgs_empty)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals("No article found for “submarine”.", empty.text.toString())

        search(screen, "  ")
        assertEquals(View.GONE, empty.visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tmgs_list).visibility)
    }

    @Test
    fun aSingleGroupArgumentSearchesOnlyThatGroup() {
        val screen = open("TMGS_PDF_GROUP" to 20)
        search(screen, "mudguards")
        assertEquals(emptyList<List<String>>(), rows(screen))

        search(screen, "the")
        val rows = rows(screen)
        assert(rows.isNotEmpty() && rows.all { it[0].startsWith("Harbour and Sea – ") }) { rows.toString() }
    }

    companion object {
        private lateinit var content: ContentServer
        private lateinit var search: SearchServer

        @BeforeClass
        @JvmStatic
        fun startServers() {
            content = ContentServer.start(0, Paths.get("stubs/data"))
            search = SearchServer.start(0, Paths.get("stubs/data"))
            System.setProperty("PLATFORM_BASE_URL_PROD", content.baseUrl)
            System.setProperty("SEARCH_SERVER_URL", search.url)
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            content.stop()
            search.stop()
            System.clearProperty("PLATFORM_BASE_URL_PROD")
            System.clearProperty("SEARCH_SERVER_URL")
        }
    }
}
