/*
 * Opens the article view of a small issue under Robolectric the way the reader starts it, then
 * checks paging, the header, the HTML handed to the WebView and the page's controls. Each test
 * writes issue 2001 into a temporary folder through makeIssue. It then starts the activity with
 * the selected index, the custom-set flag and that folder as media directory, and settles. Text
 * size and dark mode go to the "appSettings" preferences and reach the page as javascript: URLs.
 * Sharing uses a share server whose URLs are set on get and reset after every test.
 */
package com.obnomex.app.pdfreader

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebView
import com.obnomex.app.config.get
import com.obnomex.app.pdfreader.view.SwipeNestedScrollView
import com.obnomex.pdf.PdfArticleViewActivity
import com.obnomex.pdf.PdfReader
import com.obnomex.pdf.PdfReaderActivity
import delius.klasing.android.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.ShareServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class DKPdfArticleViewActivityTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The preferences the view stores text size and dark mode in; read here to check what it
     * wrote.
     */
    private val prefs get() = app.getSharedPreferences("appSettings", 0)
    private val issueDir get() = File(folder.root, "2001")
    private var share: ShareServer? = null

    @After
    fun stopServer() {
        share?.stop()
        // These settings sit on a shared object and outlive the test, so both are reset after each
        // one.
        get.AV_SHARE_TOKEN_URL_PROD = ""
        get.AV_SHARE_ARTICLE_URL_PROD = ""
    }

    /** The issue 2001: four articles (ids a0-a3), the one of them without text is left out of the view. */
    private fun issue() = makeIssue(issueDir, listOf("Titel", "Winterlager", "Kompass"), listOf(
        TestArticle(1, "Winterlager", "Frischwasser raus, Batterien laden."),
        TestArticle(1, "Impressum", "  \n \n"),
        TestArticle(1, "Knoten", "Palstek und Webeleinstek.\n\nUnd der Rundtörn."),
        TestArticle(2, "Kompass", "Der Kompass zeigt nach Norden.")))

    /** The article view as the reader starts it, on the [index]th article of the issue. */
    private fun open(index: Int): DKPdfArticleViewActivity {
        issue()
        val intent = Intent(app, DKPdfArticleViewActivity::class.java)
            .putExtra(PdfArticleViewActivity.EXTRA_SELECTED_INDEX, index)
            .putExtra(PdfArticleViewActivity.EXTRA_CUSTOM_SET, true)
            .putExtra(PdfArticleViewActivity.EXTRA_MEDIA_DIR, issueDir.path)
        return Robolectric.buildActivity(DKPdfArticleViewActivity::class.java, intent).setup().get().also { settle() }
    }

    /**
     * Finds the page by its fragmentIdxARG argument rather than by its place in the fragment list.
     * first throws when no created page has that index.
     */
    private fun DKPdfArticleViewActivity.page(index: Int) = supportFragmentManager.fragments
        .filterIsInstance<DKPdfArticleViewActivity.ArticlePageFragment>()
        .first { it.requireArguments().getInt("fragmentIdxARG") == index }

    private fun DKPdfArticleViewActivity.header() =
        findViewById<android.widget.TextView>(R.id.pdf_reader_article_view_header).text.toString()

    /**
     * The WebView of whichever page the pager shows now, so it follows paging.
     */
    private val DKPdfArticleViewActivity.webView get() = page(viewPagerItem()).view!!.findViewById<WebView>(R.id.pdf_article_page_frag_webview)

    private fun DKPdfArticleViewActivity.viewPagerItem() =
        findViewById<androidx.viewpager.widget.ViewPager>(R.id.pdfArticleViewPager).currentItem

    @Test
    fun theViewOpensTheChosenArticleAndItsSliderSetsTheTextSize() {
        val view = open(1)

        assertEquals(1, view.viewPagerItem())
        // The view holds three articles, with the blank Impressum dropped: Winterlager, Knoten,
        // Kompass. Index 1 is Knoten, on PDF page 1, the second of three.
        assertEquals("S. 1 · 2/3", view.header())
        val html = shadowOf(view.webView).lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("<h1>Knoten</h1>") && html.contains("<p>Und der Rundtörn.</p>"))
        // The page fragment itself is the object exposed to the page's JavaScript as appInterface.
        assertSame(view.page(1), shadowOf(view.webView).getJavascriptInterface("appInterface"))

        view.findViewById<android.view.View>(R.id.pdf_reader_article_view_text_size_btn).performClick()
        val slider = view.findViewById<com.google.android.material.slider.Slider>(R.id.pdfAVTextSizeSlider)
        slider.value = 150f
        settle()

        // The slider value is stored as an Int; 100 is only this check's default.
        assertEquals(150, prefs.getInt("spAVTextSizeParam", 100))
        assertEquals("javascript:window.obnoMex.setFontSize(150);", shadowOf(view.webView).lastLoadedUrl)
    }

    @Test
    fun aReaderOpenedOnASearchHitShowsItsArticleAtOnce() {
        val pdf = issue()
        // Registers the reader and article view classes, so the reader knows which article view to
        // start; the built object is not kept.
        PdfReader.PdfReaderBuilder(app, DKPdfReaderActivity::class.java)
            .setArticleViewActivityClass(DKPdfArticleViewActivity::class.java).build()
        // a3 is the fourth article, Kompass. With the blank one dropped, it becomes index 2 of 3,
        // on page 2.
        val reader = Robolectric.buildActivity(DKPdfReaderActivity::class.java, Intent(app, DKPdfReaderActivity::class.java)
            .putExtra(PdfReaderActivity.EXTRA_PDF_FILE_PATH, pdf.path)
            .putExtra(PdfReaderActivity.EXTRA_SELECTED_ARTICLE_ID, "a3")).setup().get()

        // The reader starts the article view itself, so the test builds it from that started
        // intent.
        val view = Robolectric.buildActivity(DKPdfArticleViewActivity::class.java, shadowOf(reader).nextStartedActivity).setup().get()
        settle()

        assertEquals(2, view.viewPagerItem())
        assertEquals("S. 2 · 3/3", view.header())
    }

    @Test
    fun darkModeIsStoredAndAppliedToTheScreenAndTheArticle() {
        val view = open(0)

        view.findViewById<android.view.View>(R.id.pdf_reader_article_view_text_darkmode_btn).performClick()
        settle()

        assertTrue(prefs.getBoolean("spDarkModeParam", false))
        // The screen's root is taken as the pager's parent, whose background turns black.
        val root = view.findViewById<android.view.View>(R.id.pdfArticleViewPager).parent as android.view.View
        assertEquals(view.getColor(R.color.black), (root.background as ColorDrawable).color)
        assertEquals("javascript:window.obnoMex.setDarkMode(true);", shadowOf(view.webView).lastLoadedUrl)
        // a new article view starts dark
        assertTrue(open(1).isDarkMode())
    }

    @Test
    fun theArticlePageAsksForTheNextArticleAndADoubleTapCloses() {
        val view = open(0)

        // postMessage is the path the page's messages take; "nextArticle" moves the pager from 0
        // to 1.
        view.page(0).postMessage("nextArticle")
        settle()
        assertEquals(1, view.viewPagerItem())
        assertEquals("S. 1 · 2/3", view.header())

        view.page(1).postMessage("previousArticle")
        settle()
        assertEquals(0, view.viewPagerItem())

        view.page(0).postMessage("doubleTap")
        settle()
        assertTrue(view.isFinishing)
    }

    @Test
    fun aSwipeDownAtTheTopOfAnArticleClosesTheView() {
        val view = open(2)
        val scroll = view.page(2).view!!.findViewById<SwipeNestedScrollView>(R.id.pdf_article_page_frag_nested_scroll)
        val t = SystemClock.uptimeMillis()
        // One gesture from the top of the article: down at y 100, moves to 400 and 800 within 60
        // ms, up at 900 after 70 ms, all at x 200. Every event shares the down time t.
        for ((dt, action, y) in listOf(Triple(0, MotionEvent.ACTION_DOWN, 100f), Triple(30, MotionEvent.ACTION_MOVE, 400f),
                Triple(60, MotionEvent.ACTION_MOVE, 800f), Triple(70, MotionEvent.ACTION_UP, 900f))) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, 200f, y, 0))
        }
        settle()

        assertTrue(view.isFinishing)
    }

    @Test
    fun sharingAnArticleSendsAWebLinkThatTheShareServerResolves() {
        // Serves from the temporary folder, where it also keeps the tokens file checked at the
        // end.
        share = ShareServer.start(0, folder.root.toPath(), "")
        get.AV_SHARE_TOKEN_URL_PROD = share!!.baseUrl + "/token"
        get.AV_SHARE_ARTICLE_URL_PROD = share!!.baseUrl + "/article/{token}"
        val view = open(1)

        view.findViewById<android.view.View>(R.id.pdf_reader_article_view_text_share_btn).performClick()
        var chooser: Intent? = null
        // Sharing answers later, so the test waits on the main looper until the chooser is
        // started, capturing its intent on the way.
        awaitMain { shadowOf(view).nextStartedActivity?.also { chooser = it } != null }

        val sent = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        val text = sent.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("Knoten\n\naus HAFEN 1/2024\n\n"))
        // The link is the last line of the shared text, after the title and the issue.
        val link = text.substringAfterLast("\n")
        assertTrue(link, link.startsWith(share!!.baseUrl + "/article/"))
        // Fetching the link shows the server resolves the token to the article's HTML.
        val page = (URL(link).openConnection() as HttpURLConnection).run {
            assertEquals(200, responseCode)
            inputStream.readBytes().toString(Charsets.UTF_8)
        }
        assertTrue(page, page.contains("<h1>Knoten</h1>"))
        assertNotNull(File(folder.root, "share/tokens.properties").takeIf { it.isFile })
        assertFalse(view.isFinishing)
    }
}
