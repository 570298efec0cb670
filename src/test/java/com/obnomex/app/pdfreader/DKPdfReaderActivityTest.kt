/*
 * Drives the PDF reader activity under Robolectric with native graphics, so bitmaps are drawn by
 * real graphics code. It checks thumbnails, local search, bookmarks, the articles sheet, the
 * return from the article view and sharing. Before each test the reader and article view classes
 * are registered, and the cloud bookmark store is reset and set up on the test's app with an empty
 * URL setting. Afterwards the setting is cleared and the store reset again. Each test writes issue
 * 2001 into a temporary folder and opens it through open, which passes the file and a title and
 * settles.
 */
package com.obnomex.app.pdfreader

import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.core.content.FileProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obnomex.p4p.policies.bookmarks.cloud.Bookmark
import com.obnomex.p4p.policies.bookmarks.cloud.CloudBookmarksPolicy
import com.obnomex.pdf.PdfArticleViewActivity
import com.obnomex.pdf.PdfReader
import com.obnomex.pdf.PdfReaderActivity
import com.obnomex.pdf.controller.BookmarkController
import com.obnomex.pdf.controller.TextSearch
import com.obnomex.pdf.gui.PageThumbHolder
import delius.klasing.android.R
import org.json.JSONArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DKPdfReaderActivityTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun registerReader() {
        // FileProvider keeps the folders it shares from per authority: those of an earlier test's app
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        // Each test gets a fresh application under Robolectric, so the reader classes are
        // registered again every time.
        PdfReader.PdfReaderBuilder(app, DKPdfReaderActivity::class.java)
            .setArticleViewActivityClass(DKPdfArticleViewActivity::class.java).build()
        // the cloud bookmarks of this app, kept on the device only (no bookmarks server)
        System.setProperty(CloudBookmarksPolicy.URL_SETTING, "")
        // reset drops the store of the previous test before init binds it to this test's app.
        CloudBookmarksPolicy.reset()
        CloudBookmarksPolicy.init(app)
    }

    @After
    fun forgetStore() {
        System.clearProperty(CloudBookmarksPolicy.URL_SETTING)
        // Reset again so no bookmark store outlives the test.
        CloudBookmarksPolicy.reset()
    }

    /** The issue 2001: a title page, then two pages with articles (two on raw page 1, one on raw page 2). */
    private fun issue(vararg pages: String = arrayOf("Hafen 1/2024", "Winterlager", "Der Kompass zeigt nach Norden")) =
        makeIssue(File(folder.root, "2001"), pages.toList(), listOf(
            TestArticle(1, "Winterlager", "Frischwasser raus, Batterien laden."),
            TestArticle(1, "Knoten", "Palstek und Webeleinstek."),
            TestArticle(2, "Kompass", "Der Kompass zeigt nach Norden.")))

    private fun open(pdf: File): DKPdfReaderActivity {
        val intent = Intent(app, DKPdfReaderActivity::class.java)
            .putExtra(PdfReaderActivity.EXTRA_PDF_FILE_PATH, pdf.path)
            .putExtra(PdfReaderActivity.EXTRA_PDF_TITLE, "Hafen 1/2024")
        // The title passed here is the one the stored bookmark carries.
        return Robolectric.buildActivity(DKPdfReaderActivity::class.java, intent).setup().get().also { settle() }
    }

    private fun thumbLabel(reader: DKPdfReaderActivity, position: Int): CharSequence {
        val list = reader.binding.pdfReaderPagesBar.thumbsList
        val adapter = list.adapter as DKPdfReaderActivity.ThumbsAdapter
        // A holder is created and bound directly, so labels can be read for any position without
        // layout.
        val holder = adapter.onCreateViewHolder(list, 0)
        adapter.onBindViewHolder(holder, position)
        return (holder as PageThumbHolder).pageLabel.text
    }

    @Test
    fun theThumbnailStripLabelsThePagesAndOpensTheTappedOne() {
        val reader = open(issue())
        // the title page has no articles: no articles button
        assertEquals(View.GONE, reader.binding.pdfReaderArticlesButton.visibility)

        reader.binding.pdfReaderThumbsButton.performClick()
        settle()
        assertEquals(View.VISIBLE, reader.binding.pdfReaderPagesBar.root.visibility)
        assertEquals(3, reader.binding.pdfReaderPagesBar.thumbsList.adapter!!.itemCount)
        // Raw page 0 is the title page, labelled "Titel"; the two pages after it are labelled 1
        // and 2.
        assertEquals(listOf("Titel", "1", "2"), (0..2).map { thumbLabel(reader, it).toString() })

        // Tapping the third thumbnail shows raw page 2.
        reader.binding.pdfReaderPagesBar.thumbsList.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertArrayEquals(intArrayOf(2), reader.currRawPageIdx)
    }

    @Test
    fun localSearchFindsAWordOfPageThreeOnPageThreeLabelledAsItsThumbnail() {
        val reader = open(issue())
        reader.binding.pdfReaderTopBar.searchButton.performClick()
        settle()
        assertEquals(View.VISIBLE, reader.binding.pdfReaderSearchOverlay.root.visibility)

        val input = reader.binding.pdfReaderSearchOverlay.searchEditText
        input.setText("kompass")
        // Results arrive later, so the test waits on the main looper until the adapter has some.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val search = reader.binding.pdfReaderSearchOverlay.resultsList.adapter as TextSearch
        awaitMain { search.results.isNotEmpty() }

        assertEquals(1, search.results.size)
        // One hit, on the page whose text holds "Kompass"; its id is the raw index 2.
        assertEquals(2, search.results[0].page.id)
        val holder = search.onCreateViewHolder(reader.binding.pdfReaderSearchOverlay.resultsList, 0)
        search.onBindViewHolder(holder, 0)
        // The hit's page label must match that page's thumbnail label, here "2".
        assertEquals(thumbLabel(reader, 2).toString(), holder.pageNumberText.text.toString())
        assertTrue(holder.resultText.text.contains("Kompass"))

        holder.itemView.performClick()
        settle()
        assertArrayEquals(intArrayOf(2), reader.currRawPageIdx)
        // Tapping the hit jumps to the page and closes the overlay.
        assertEquals(View.GONE, reader.binding.pdfReaderSearchOverlay.root.visibility)
    }

    private fun bookmarkedPages(issueDir: File): List<Int> {
        val file = File(issueDir, BookmarkController.FILE_NAME)
        // The issue's bookmark file is a JSON array of raw page indexes, for example [2]. No file
        // reads as no bookmarks.
        return if (file.exists()) JSONArray(file.readText()).let { a -> (0 until a.length()).map { a.getInt(it) } } else emptyList()
    }

    @Test
    fun theBookmarkButtonBookmarksTheShownPageAndRemovesTheBookmark() {
        val reader = open(issue())
        // Shows raw page 2, the page the button then bookmarks.
        reader.selectRawPageIdx(2, false)
        val button = reader.binding.pdfReaderTopBar.pdfReaderButtonBookmark

        button.performClick()
        assertEquals(listOf(2), bookmarkedPages(File(folder.root, "2001")))
        // Activated shows that the shown page is bookmarked.
        assertTrue(button.isActivated)
        // the archive of bookmarks lists it
        val stored = CloudBookmarksPolicy.get().getAllBookmarks(false).single()
        // Bookmarking writes both the issue's file and one PDF bookmark in the store, with the
        // issue id, the page and the title open passed.
        assertEquals(listOf(Bookmark.TYPE_PDF, 2001, 2, "Hafen 1/2024"), listOf(stored.type, stored.issueId, stored.pageNumber, stored.title))
        // The picture is written after the click returns, so the test waits for a non-empty file.
        awaitMain { stored.localFile().length() > 0 } // with a picture of the page

        // A second click removes the page from the file and from the store.
        button.performClick()
        assertEquals(emptyList<Int>(), bookmarkedPages(File(folder.root, "2001")))
        assertFalse(button.isActivated)
        assertEquals(emptyList<Bookmark>(), CloudBookmarksPolicy.get().getAllBookmarks(false))
    }

    @Test
    fun theReaderShowsTheBookmarksTheStoreHoldsForTheIssue() {
        val pdf = issue()
        File(pdf.parentFile, BookmarkController.FILE_NAME).writeText("[2]") // removed in the archive since
        val store = CloudBookmarksPolicy.get()
        // The store's bookmark for issue 2001 is on page 1, and another issue's is on page 2.
        store.addBookmark(store.createBookmark(Bookmark.TYPE_PDF, "{}", 2001, 2001)!!.apply { pageNumber = 1 })
        store.addBookmark(store.createBookmark(Bookmark.TYPE_PDF, "{}", 2002, 2002)!!.apply { pageNumber = 2 })

        val reader = open(pdf)

        // The reader takes issue 2001's pages from the store: page 1, not the file's 2, and
        // nothing of issue 2002.
        assertEquals(setOf(1), reader.bookmarkController.bookmarkedPages)
        reader.selectRawPageIdx(1, false)
        assertTrue(reader.binding.pdfReaderTopBar.pdfReaderButtonBookmark.isActivated)
    }

    /**
     * A wide landscape screen makes the reader show two pages side by side.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun onATwoPageSpreadThePopupBookmarksTheRightPageOnly() {
        val reader = open(issue("Titel", "Links", "Rechts", "Schluss"))
        reader.selectRawPageIdx(1, false)
        // Selecting raw page 1 shows the spread of pages 1 and 2.
        assertArrayEquals(intArrayOf(1, 2), reader.currRawPageIdx)

        // With two pages shown, the button asks through a popup which page to bookmark.
        reader.binding.pdfReaderTopBar.pdfReaderButtonBookmark.performClick()
        settle()
        val popup = reader.binding.pdfReaderDoublePageBookmarkPopup!!
        assertEquals(View.VISIBLE, popup.root.visibility)
        popup.doublePageRightButton.performClick()
        settle()

        assertEquals(listOf(2), bookmarkedPages(File(folder.root, "2001")))
        assertTrue(reader.binding.pdfReaderTopBar.pdfReaderButtonBookmark.isActivated)
        // Choosing a side hides the popup as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, popup.root.visibility)
    }

    @Test
    fun theArticlesSheetListsThePagesArticlesAndATapOpensTheArticleView() {
        val reader = open(issue())
        reader.selectRawPageIdx(1, false)
        settle()
        // Raw page 1 has two articles, so the articles button appears.
        assertEquals(View.VISIBLE, reader.binding.pdfReaderArticlesButton.visibility)

        reader.binding.pdfReaderArticlesButton.performClick()
        settle()
        val sheet = BottomSheetBehavior.from(reader.binding.pdfReaderArticlesOverlay.root)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)
        // The header counts the articles of the shown page.
        assertEquals("2 ARTIKEL AUF DIESER SEITE", reader.binding.pdfReaderArticlesOverlay.header.text.toString())
        val list = reader.binding.pdfReaderArticlesOverlay.articlesRecycler
        val adapter = list.adapter as DKPdfReaderActivity.ArticlesAdapter
        assertEquals(2, adapter.itemCount)
        // The row is created in a bare FrameLayout parent and bound by hand to position 1, the
        // second article, Knoten.
        val row = adapter.onCreateViewHolder(FrameLayout(reader), 0)
        adapter.onBindViewHolder(row, 1)
        assertEquals("Knoten", row.titleView.text.toString())

        row.itemView.performClick()
        val started = shadowOf(reader).nextStartedActivity
        assertEquals(DKPdfArticleViewActivity::class.java.name, started.component!!.className)
        // The index is the article's place among all articles of the issue: Winterlager 0, Knoten
        // 1, Kompass 2.
        assertEquals(1, started.getIntExtra(PdfArticleViewActivity.EXTRA_SELECTED_INDEX, -1))
        assertEquals(File(folder.root, "2001").path, started.getStringExtra(PdfArticleViewActivity.EXTRA_MEDIA_DIR))
        settle()
        // Opening an article hides the sheet.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.state)
    }

    @Test
    fun withOneArticleOnThePageTheButtonOpensItDirectly() {
        val reader = open(issue())
        reader.selectRawPageIdx(2, false)
        settle()

        // Raw page 2 has only Kompass, so the button starts the article view at once, without the
        // sheet.
        reader.binding.pdfReaderArticlesButton.performClick()

        val started = shadowOf(reader).nextStartedActivity
        assertEquals(DKPdfArticleViewActivity::class.java.name, started.component!!.className)
        assertEquals(2, started.getIntExtra(PdfArticleViewActivity.EXTRA_SELECTED_INDEX, -1))
    }

    @Test
    fun backFromTheArticleViewTheReaderShowsThePageOfTheLastArticleRead() {
        val pdf = issue()
        val controller = Robolectric.buildActivity(DKPdfReaderActivity::class.java,
            Intent(app, DKPdfReaderActivity::class.java).putExtra(PdfReaderActivity.EXTRA_PDF_FILE_PATH, pdf.path)).setup()
        val reader = controller.get()
        // the article view showed the article of raw page 2 last
        DKPdfArticleViewActivity.setCurrentItem(reader.pdfMedia.getArticlesOnPage(2)[0], reader.pdfMedia.dir)

        // Taking the reader through stop and back to resume makes it read that record.
        controller.pause().stop().restart().start().resume()

        assertArrayEquals(intArrayOf(2), reader.currRawPageIdx)
        // The record is cleared once the reader has used it.
        assertEquals(null, DKPdfArticleViewActivity.getCurrentItem())
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun sharingASpreadExportsItsTwoPagesAsJpegsForTheMailApp() {
        val reader = open(issue("Titel", "Links", "Rechts", "Schluss"))
        // Shows the spread of raw pages 1 and 2.
        reader.selectRawPageIdx(1, false)

        reader.binding.pdfReaderTopBar.shareButton.performClick()
        var sent: Intent? = null
        awaitMain { shadowOf(reader).nextStartedActivity?.also { sent = it } != null }

        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent!!.action)
        // The mailto: selector limits the share to mail apps.
        assertEquals("mailto:", sent!!.selector?.data.toString())
        assertEquals("Seiten aus HAFEN 1/2024", sent!!.getStringExtra(Intent.EXTRA_SUBJECT))
        val uris = sent!!.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        // One JPEG per page of the spread.
        assertEquals(2, uris.size)
        for ((uri, page) in uris.zip(listOf(1, 2))) {
            // Each file is shared through the app's FileProvider and named after its raw page, as
            // Seite_1.jpg and Seite_2.jpg in the cache's sharedFiles folder.
            assertEquals("delius.klasing.android.fileprovider", uri.authority)
            val file = File(File(reader.cacheDir, "sharedFiles"), "Seite_$page.jpg")
            assertTrue(uri.toString(), uri.path!!.endsWith(file.name))
            // JPEG files start with the bytes FF D8 FF.
            assertEquals(listOf(0xff, 0xd8, 0xff), file.readBytes().take(3).map { it.toInt() and 0xff })
        }
    }

    @Test
    fun withoutAMailAppSharingShowsTheNoEmailAlert() {
        // checkActivities(true) makes startActivity fail when no activity handles the intent, as
        // on a device without a mail app.
        shadowOf(app).checkActivities(true)
        val reader = open(issue())

        reader.binding.pdfReaderTopBar.shareButton.performClick()
        awaitMain { ShadowAlertDialog.getLatestAlertDialog() != null }

        val alert = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(alert.isShowing)
        assertEquals(app.getString(R.string.NoEmail), shadowOf(alert).message.toString())
        // The JPEG of the shown page, raw page 0, is still written before the alert.
        assertNotNull(File(File(reader.cacheDir, "sharedFiles"), "Seite_0.jpg").takeIf { it.isFile })
    }
}
