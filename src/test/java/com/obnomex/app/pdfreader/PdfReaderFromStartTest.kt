/*
 * Drives the app from its main screen through StartTest. Each test taps a kiosk issue tile, takes
 * start.started() as the intent of the activity that tap opened, and builds the reader or article
 * view from that intent with Robolectric controllers. The tests step each controller's lifecycle
 * by hand to act out going back and forth between screens. They then check the reader's page
 * (currRawPageIdx), where the thumbnails button sits, and which article ids the article view
 * lists. Some state lives in statics and outlives one activity: the last article
 * (DKPdfArticleViewActivity.setCurrentItem), PdfReaderActivity.mPdfMedia and
 * PdfArticleViewActivity.sMediaSet. The restore tests set the media statics to null to act out the
 * process ending.
 */
package com.obnomex.app.pdfreader

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.obnomex.app.MainActivity
import com.obnomex.app.StartTest
import com.obnomex.app.main.kiosk.model.SwimLaneType
import com.obnomex.pdf.PdfArticleViewActivity
import com.obnomex.pdf.PdfReaderActivity
import delius.klasing.android.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The PDF reader from the start: launcher -> main screen -> a free kiosk issue downloaded and opened. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PdfReaderFromStartTest {
    /**
     * A fresh StartTest for each test instance; every tap, wait and started intent below goes
     * through it.
     */
    private val start = StartTest()

    @Before
    fun laterRun() {
        start.resetSearch()
        start.boardingShown(true)
        // The last article is held statically on the class, so it is cleared before every test;
        // otherwise an article read in one test could steer where the next test's reader opens.
        DKPdfArticleViewActivity.setCurrentItem(null) // a new run knows no last article
    }

    @After
    fun forgetListeners() = start.forgetListeners()

    @Test
    fun afterAPageWithArticlesTheThumbnailsButtonStaysOnScreenAndOpensTheStrip() {
        // setup() runs create, start and resume, so the reader is laid out before its page is
        // changed.
        start.tile(start.mainActivity(), SwimLaneType.BICYCLES, 1003).itemView.findViewById<View>(R.id.issue_cover).performClick()
        val reader = Robolectric.buildActivity(DKPdfReaderActivity::class.java, start.started()).setup().get()
        reader.selectRawPageIdx(1, false) // a page with articles: the articles button comes
        settle()
        reader.selectRawPageIdx(0, false) // the title page has none: the articles button goes, the thumbnails button slides to the corner
        settle()

        val button = reader.binding.pdfReaderThumbsButton
        // getLocationInWindow fills [x, y]; the button must lie wholly inside the window width. At
        // w360dp and xhdpi the window is 720 px wide, so for example x = 600 with a width of 96
        // passes (696 ≤ 720).
        val at = IntArray(2).also { button.getLocationInWindow(it) }
        assertTrue("${at[0]} + ${button.width}", at[0] >= 0 && at[0] + button.width <= reader.window.decorView.width)
        button.performClick()
        settle()
        // The pages bar becoming visible shows that the tap opened the thumbnails strip.
        assertEquals(View.VISIBLE, reader.binding.pdfReaderPagesBar.root.visibility)
    }

    @Test
    fun anArticleReadOnItsPageDoesNotMoveTheNextIssueOpened() {
        val main = start.mainScreen()
        start.tile(main.get(), SwimLaneType.BICYCLES, 1003).itemView.findViewById<View>(R.id.issue_cover).performClick()
        main.pause().stop() // the reader in front
        val reader = Robolectric.buildActivity(DKPdfReaderActivity::class.java, start.started()).setup()
        reader.get().selectRawPageIdx(1, false)
        settle()
        reader.get().binding.pdfReaderArticlesButton.performClick() // the page's one article in the article view
        // The article view opens from the intent the articles button started, and is closed again
        // at once.
        Robolectric.buildActivity(DKPdfArticleViewActivity::class.java, start.started()).setup().pause().stop().destroy()
        reader.pause().stop().restart().start().resume().pause().stop().destroy() // back on its page, then closed
        main.restart().start().resume()

        start.tile(main.get(), SwimLaneType.WATER_SPORTS, 2002).itemView.findViewById<View>(R.id.issue_cover).performClick()
        // Issue 2002 must open on raw page 0, not on page 1 where 1003's article was read.
        assertArrayEquals(intArrayOf(0), Robolectric.buildActivity(DKPdfReaderActivity::class.java, start.started()).setup().get().currRawPageIdx)
    }

    @Test
    fun aSearchHitOnATitlePageOpensTheReaderAtItAndNoArticle() {
        val main = start.mainActivity()
        start.tile(main, SwimLaneType.BICYCLES, 1003).itemView.findViewById<View>(R.id.issue_cover).performClick()
        start.started() // downloaded
        main.findViewById<View>(R.id.search_button).performClick()
        start.waitFor("the search screen") { main.findViewById<View>(R.id.tmgs_query) != null }
        // The query names a title page, so the single hit lies on a page without articles.
        main.findViewById<EditText>(R.id.tmgs_query).apply { setText("monthly 3/2024") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val hits = main.findViewById<RecyclerView>(R.id.tmgs_list)
        start.waitFor("the hit") { hits.childCount > 0 }
        hits.getChildAt(0).performClick()

        val reader = Robolectric.buildActivity(DKPdfReaderActivity::class.java, start.started()).setup().get()
        // Built from the next started intent, the article view is already finishing in create. The
        // reader, meanwhile, stands on the hit's page 0.
        assertTrue(Robolectric.buildActivity(DKPdfArticleViewActivity::class.java, start.started()).create().get().isFinishing)
        assertArrayEquals(intArrayOf(0), reader.currRawPageIdx)
    }

    /** The reader's intent of the preview of paid issue 1002 (kiosk -> paywall -> "Read a preview"). */
    private fun preview(): android.content.Intent {
        val main = start.mainActivity()
        start.tile(main, SwimLaneType.BICYCLES, 1002).itemView.findViewById<View>(R.id.issue_cover).performClick()
        start.waitFor("the paywall's preview") { main.findViewById<View>(R.id.preview_button) != null }
        (main.findViewById<View>(R.id.preview_button).parent as View).performClick()
        return start.started()
    }

    @Test
    fun aPreviewsArticleViewListsOnlyTheArticlesOfItsPagesTheFullIssueAll() {
        // The same intent serves both runs. apply mutates it, so the preview run has to come
        // first: removing EXTRA_PDF_PREVIEW_PAGES turns it into the intent of the full issue.
        val preview = preview()
        fun articlesFromPage1(intent: android.content.Intent): List<String> {
            val reader = Robolectric.buildActivity(DKPdfReaderActivity::class.java, intent).setup().get()
            reader.selectRawPageIdx(1, false)
            settle()
            reader.binding.pdfReaderArticlesButton.performClick()
            return Robolectric.buildActivity(DKPdfArticleViewActivity::class.java, start.started()).setup().get().articles.map { it.id }
        }

        // The preview lists only 1002-1, while the full issue lists 1002-1 and 1002-2.
        assertEquals(listOf("1002-1"), articlesFromPage1(preview))
        assertEquals(listOf("1002-1", "1002-2"), articlesFromPage1(preview.apply { removeExtra(PdfReaderActivity.EXTRA_PDF_PREVIEW_PAGES) })) // once bought
    }

    /** Issue 1003 opened from [main]'s kiosk, on raw [page], its articles button tapped: the reader (the article view is the next started). */
    private fun articlesOf1003(main: MainActivity, page: Int): ActivityController<DKPdfReaderActivity> {
        start.tile(main, SwimLaneType.BICYCLES, 1003).itemView.findViewById<View>(R.id.issue_cover).performClick()
        // The controller is returned so that callers can keep driving the reader's lifecycle after
        // the article view is started.
        return Robolectric.buildActivity(DKPdfReaderActivity::class.java, start.started()).setup().also {
            it.get().selectRawPageIdx(page, false)
            settle()
            it.get().binding.pdfReaderArticlesButton.performClick()
        }
    }

    @Test
    fun aReaderBackInFrontOpensItsOwnArticlesNotThoseOfTheReaderThatClosed() {
        val main = start.mainActivity()
        val reader = articlesOf1003(main, 1)
        // Once the article view is set up, the reader is paused and stopped, since it is covered.
        val view = Robolectric.buildActivity(DKPdfArticleViewActivity::class.java, start.started()).setup().also { reader.pause().stop() }
        start.tile(main, SwimLaneType.BICYCLES, 4001).itemView.findViewById<View>(R.id.issue_cover).performClick() // downloaded, it opens over the article view
        Robolectric.buildActivity(DKPdfReaderActivity::class.java, start.started().also { view.pause().stop() }).setup().pause().stop().destroy() // Back: it closes
        view.restart().start().resume().pause().stop().destroy() // Back: the article view closes

        // Brought back to the front, the reader must list issue 1003's two articles, not those of
        // issue 4001, whose reader closed in between.
        reader.restart().start().resume().get().binding.pdfReaderArticlesButton.performClick()
        assertEquals(listOf("1003-1", "1003-2"), Robolectric.buildActivity(DKPdfArticleViewActivity::class.java, start.started()).setup().get().articles.map { it.id })
    }

    @Test
    fun aReaderOpenedOverAnotherIssuesArticleViewOpensAtThePageAskedFor() {
        val main = start.mainActivity()
        // Issue 1003 is opened on page 2 and its articles button is tapped, so the article view
        // stands on page 2's article.
        articlesOf1003(main, 2)
        Robolectric.buildActivity(DKPdfArticleViewActivity::class.java, start.started()).setup() // on the article of page 2
        start.tile(main, SwimLaneType.BICYCLES, 4001).itemView.findViewById<View>(R.id.issue_cover).performClick() // downloaded, it opens over the article view

        // Issue 4001's reader must start at page 0 even though the article view underneath is on
        // page 2 of another issue.
        assertArrayEquals(intArrayOf(0), Robolectric.buildActivity(DKPdfReaderActivity::class.java, start.started()).setup().get().currRawPageIdx)
    }

    @Test
    fun aPreviewsArticleViewRestoredByAndroidListsOnlyTheArticlesOfItsPages() {
        // The preview reader is moved to page 1 and its articles button tapped; the article view's
        // intent is the one started next.
        Robolectric.buildActivity(DKPdfReaderActivity::class.java, preview()).setup().get().apply { selectRawPageIdx(1, false) }.binding.pdfReaderArticlesButton.performClick()
        val view = start.started()
        PdfReaderActivity.mPdfMedia = null // the process ended: Android brings back the article view alone, from its intent
        PdfArticleViewActivity.sMediaSet = null
        // Rebuilt from its intent alone, the article view must still list only the preview's
        // article.
        assertEquals(listOf("1002-1"), Robolectric.buildActivity(DKPdfArticleViewActivity::class.java, view).setup().get().articles.map { it.id })
    }

    @Test
    fun aReaderRestoredByAndroidReturnsToThePageOfTheLastArticleRead() {
        val reader = articlesOf1003(start.mainActivity(), 1)
        val opened = reader.get().intent
        val view = start.started()
        // The reader's state is saved after it has stopped, while it still stands on page 1.
        val state = android.os.Bundle().also { reader.pause().stop().saveInstanceState(it) }
        PdfReaderActivity.mPdfMedia = null // the process ended: Android brings back the article view alone, from its intent
        PdfArticleViewActivity.sMediaSet = null
        // The last article is cleared as well, so the article view starts only from its intent.
        DKPdfArticleViewActivity.setCurrentItem(null)
        Robolectric.buildActivity(DKPdfArticleViewActivity::class.java, view).setup().get().requestNextArticle() // on to 1003-2, page 2
        // The next article is read on page 2. The reader, rebuilt from its saved state, must open
        // on page 2 rather than on page 1, where it was saved.
        settle()

        // Back: Android makes the reader again from its saved state
        assertArrayEquals(intArrayOf(2), Robolectric.buildActivity(DKPdfReaderActivity::class.java, opened).setup(state).get().currRawPageIdx)
    }

    /**
     * The servers start once for the class and are stopped after its last test.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = StartTest.startServers()

        @AfterClass
        @JvmStatic
        fun stopServers() = StartTest.stopServers()
    }
}
