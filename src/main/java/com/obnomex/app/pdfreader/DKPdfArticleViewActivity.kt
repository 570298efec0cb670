/*
 * Shows the articles of a PDF issue as a swipeable pager with one WebView page per article, plus a
 * header, a dark mode toggle, a text size popup and a share button. It fills the base reader
 * activity's hooks: fillCustomArticleList picks the articles, getMediaSet loads or reuses the
 * media set, and initContent builds the views and the share helper. Dark mode and text size are
 * stored in the injected SharedPreferences, and applyDarkMode posts an EventBus event that each
 * resumed ArticlePageFragment turns into window.obnoMex JavaScript calls. Each page's script calls
 * back through "appInterface" to move to the previous or next article, close the view, or report
 * touches. The companion keeps the newest activity and the last shown article with its folder, so
 * other code can reach them.
 */
package com.obnomex.app.pdfreader

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.coroutineScope
import app.ui.util.UiUtils
import com.obnomex.app.binding.PdfArticleActivityBinding
import com.obnomex.app.config.get
import com.obnomex.app.pdfreader.view.SwipeNestedScrollView
import com.obnomex.app.util.GalleryWebView
import com.obnomex.app.util.SwipeGestureListener
import com.obnomex.app.util.SwipeGestureListener.Direction
import com.obnomex.app.util.WebArticleShareHelper
import com.obnomex.events.EventBus
import com.obnomex.events.EventListener
import com.obnomex.p4p.articles.ArticleSource
import com.obnomex.p4p.articles.IssueArticleSource
import com.obnomex.p4p.core.App
import com.obnomex.p4p.pdfmedia.PdfMedia
import com.obnomex.p4p.pdfmedia.PdfMediaSet
import com.obnomex.pdf.PdfArticleViewActivity
import com.obnomex.pdf.PdfReaderActivity
import com.obnomex.pdf.PdfReaderConfig
import dagger.hilt.android.AndroidEntryPoint
import delius.klasing.android.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * binding stays null until initContent inflates it. Every binding!! below assumes initContent has
 * run, so a click or header update that came earlier would throw.
 */
@AndroidEntryPoint
class DKPdfArticleViewActivity : Hilt_DKPdfArticleViewActivity(), View.OnClickListener {

    /**
     * Holds "spDarkModeParam" (default false) and "spAVTextSizeParam" (default 100), which the
     * fragments read as well.
     */
    @Inject
    lateinit var sharedPreferences: SharedPreferences
    private var binding: PdfArticleActivityBinding? = null

    /**
     * Format string that takes the page number, the 1-based article position and the article
     * count. initContent picks the tablet or phone version, so updateHeader must not run before
     * it.
     */
    private lateinit var headerTemplate: String
    /**
     * Pager position of the shown article. It stays 0 until the first onPageSelected, and the
     * share button and next/previous bounds checks read it.
     */
    private var currentIndex: Int = 0

    /**
     * Assigned at the end of initContent from config parameters, with production constants as
     * fallbacks.
     */
    internal lateinit var avWebShareUtil: WebArticleShareHelper

    /**
     * Created on first use by getArticleSource and reused for the rest of the activity's life.
     */
    private var issueArticleSource: ArticleSource? = null


    override fun createArticleFragment(): PdfArticleViewActivity.ArticleFragment {
        return ArticlePageFragment()
    }

    /**
     * Appends the kept articles to list and returns true. It returns false, touching nothing, when
     * list or intent is null. If the id in "pdfSelectedArticleId" matches, say the third kept
     * article, "pdfSelectedMediaIdx" is set to 2; otherwise that extra is left as it was.
     */
    override fun fillCustomArticleList(list: MutableList<PdfMedia.Item>?, intent: Intent?): Boolean {
        if (list != null && intent != null) {

            val selectedArticleId = intent.getStringExtra("pdfSelectedArticleId")
            // collect the articles of all pages that have a non-empty body
            pdfDocument.lastPageIndex.let { lastPageIndex ->
                (0..lastPageIndex).forEach { pageIndex ->
                    pdfDocument.getArticlesOnPage(pageIndex)?.let {
                        // Only PdfArticleJson items pass. A missing "body" becomes "", so articles
                        // without a body, or with only blank lines, are dropped.
                        list.addAll(it.filter { item -> item is PdfMedia.PdfArticleJson && UiUtils.collapseBlankLines(item.content.optString("body", "")).isNotEmpty() })
                    }
                }
            }
            // Gives -1 when no entry has the selected id, and then the intent is not changed.
            val selectedIdx = list.indexOfFirst { (it as? PdfMedia.PdfArticleJson)?.articleId == selectedArticleId }
            if (selectedIdx != -1)
                intent.putExtra("pdfSelectedMediaIdx", selectedIdx)

            return true
        }
        return false
    }

    override fun getMediaSet(): PdfMediaSet? {
        // The media set is held statically across activities and reused only when it belongs to
        // the same media directory; any other directory loads a new one.
        if (PdfArticleViewActivity.sMediaSet != null && PdfArticleViewActivity.sMediaSet?.dir?.absolutePath == mediaDir?.absolutePath) {
            return PdfArticleViewActivity.sMediaSet
        }

        // A load failure finishes the activity and returns whatever the static field already held.
        // initContent checks isFinishing first for this case.
        try {
            PdfArticleViewActivity.sMediaSet = loadMediaSet()
        } catch (t: Throwable) {
            t.printStackTrace()
            finish()
        }
        return PdfArticleViewActivity.sMediaSet
    }

    /**
     * Built lazily from the base class's issueData and issueId.
     */
    override fun getArticleSource(): ArticleSource? {
        if (issueArticleSource == null) {
            issueArticleSource = IssueArticleSource(issueData, issueId)
        }
        return issueArticleSource
    }

    override fun initContent(bundle: Bundle?) {

        // getMediaSet may already have finished the activity, and then no views are built.
        if (isFinishing) return

        // The orientation lock is skipped only on API 26 (O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            val metrix: DisplayMetrics = resources.displayMetrics
            val dpHeight = metrix.heightPixels / metrix.density

            val dpWidth = metrix.widthPixels / metrix.density
            // Takes the shorter screen side in dp: width in portrait, height in landscape.
            // Example: 1080×2340 px at density 2.75 in portrait gives 392.7 dp, which is 530 or
            // less, so the activity is locked to portrait.
            val dp = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                dpWidth
            else
                dpHeight

            if (dp <= 530) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }

        binding = PdfArticleActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        headerTemplate =
                if (resources.getBoolean(R.bool.isTablet))
                    getString(R.string.pdf_article_view_header_tablets)
                else
                    getString(R.string.pdf_article_view_header)

        // Restores the header from "artIdx" in the saved state, or uses article 0 on a fresh
        // start. This needs at least one article.
        updateHeader(bundle?.getInt("artIdx", 0) ?: 0)

        pagerAdapter = PdfArticleViewActivity.ArticlePagerAdapter(supportFragmentManager)

        viewPager = binding!!.pdfArticleViewPager
        // The pager does not restore its own state; the position comes from the base class's
        // extras and saved state.
        viewPager.isSaveEnabled = false
        viewPager.adapter = pagerAdapter
        // Registering the activity makes onPageSelected keep the index, header and companion
        // fields in step.
        viewPager.addOnPageChangeListener(this)

        binding!!.darkModeButton.setOnClickListener(this)
        binding!!.textSizeButton.setOnClickListener(this)
        binding!!.shareButton.setOnClickListener(this)

        // Needs the binding. It also sets the slider to the stored size and tells any listening
        // pages the current mode.
        applyDarkMode(isDarkMode())
        binding!!.textSizePopup.textSizeSlider.addOnChangeListener(TextSizeSliderListener(this)::onValueChange)

        // Tracking gets the issue title upper-cased with the root locale, unlike the German locale
        // used when sharing.
        getMediaSet()?.setTrackingParams(hashMapOf("issue_name" to pdfTitle.uppercase(Locale.ROOT)))

        // Reads "AV_generateToken" from the app config. The production constant is used when the
        // key is missing or any step of the chain is null.
        val avTokenUrl = App.getInstance()?.state?.config?.parameters?.optString("AV_generateToken", get.AV_SHARE_TOKEN_URL_PROD)
                ?: get.AV_SHARE_TOKEN_URL_PROD
        val avShareArticleUrl = App.getInstance()?.state?.config?.parameters?.optString("AV_shareUrl", get.AV_SHARE_ARTICLE_URL_PROD)
                ?: get.AV_SHARE_ARTICLE_URL_PROD

        avWebShareUtil = WebArticleShareHelper(
                avTokenUrl,
                avShareArticleUrl,
                get.AV_SHARE_PRIVATE_KEY
        )
    }

    /**
     * Uses the same shorter-side measure as initContent. Example: 1600×2560 px at density 2.0 in
     * portrait gives 800 dp, so this returns false.
     */
    override fun isSmartphoneUi(): Boolean {
        val metrix: DisplayMetrics = resources.displayMetrics
        val dpHeight = metrix.heightPixels / metrix.density

        val dpWidth = metrix.widthPixels / metrix.density
        val dp = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            dpWidth
        else
            dpHeight

        return dp <= 530
    }

    /**
     * Dark mode flips the stored value. The text size button toggles the popup between VISIBLE and
     * INVISIBLE. Share expects the article at currentIndex to be a PdfArticleJson.
     */
    override fun onClick(view: View?) {
        if (view == null) return

        if (view == binding!!.darkModeButton) {
            applyDarkMode(!isDarkMode())
        } else if (view == binding!!.textSizeButton) {

            if (binding!!.textSizePopup.root.visibility == View.VISIBLE) {
                hideToolbar()
            } else {
                binding!!.textSizePopup.root.visibility = View.VISIBLE
            }
        } else if (view == binding!!.shareButton) {

            val article = articles[currentIndex] as PdfMedia.PdfArticleJson
            // Runs in the lifecycle coroutine scope, which is cancelled when the activity is
            // destroyed.
            lifecycle.coroutineScope.launch {
                ShareWebArticleCoroutine(this@DKPdfArticleViewActivity, article)()
            }

        }
    }

    /**
     * Updates currentIndex before anything else, so share and next/previous requests made after
     * this call see the new page. It also records the article and its folder in the companion.
     */
    override fun onPageSelected(position: Int) {
        currentIndex = position
        getArticleSource()?.onArticleSelected(position)
        updateHeader(position)
        currentItem = articles[position]
        currentDir = mediaDir
    }

    private fun updateHeader(index: Int) {
        // Example: the 5th of 12 articles, printed on page 9, formats with (9, 5, 12).
        binding!!.header.text = String.format(headerTemplate, articles[index].page, index + 1, articleCount)
    }

    private fun applyDarkMode(darkMode: Boolean) {

        // The write comes before the event because the fragments read isDarkMode() from the
        // preferences rather than the event's value.
        sharedPreferences.edit()
            .putBoolean("spDarkModeParam", darkMode).apply()

        if (darkMode) {

            binding!!.root.background = ColorDrawable(resources.getColor(R.color.black))
            binding!!.topBar.background = ColorDrawable(resources.getColor(R.color.black))
            binding!!.bottomAppBar.background =
                    ColorDrawable(resources.getColor(R.color.pdf_reader_articles_view_bottom_bar_bg_dark))
            binding!!.header.setTextColor(resources.getColor(R.color.pdf_reader_articles_view_header_color_dark))

            binding!!.darkModeButton.setImageResource(R.drawable.ic_darkmode_dark)
            binding!!.textSizeButton.setImageResource(R.drawable.ic_textsize_dark)
            binding!!.shareButton.setImageResource(R.drawable.ic_share)

        } else {
            binding!!.root.background = ColorDrawable(resources.getColor(R.color.white))
            binding!!.topBar.background = ColorDrawable(resources.getColor(R.color.white))
            binding!!.bottomAppBar.background =
                    ColorDrawable(resources.getColor(R.color.pdf_reader_articles_view_bottom_bar_bg))

            binding!!.header.setTextColor(resources.getColor(R.color.pdf_reader_articles_view_header_color))

            binding!!.darkModeButton.setImageResource(R.drawable.ic_darkmode)
            binding!!.textSizeButton.setImageResource(R.drawable.ic_textsize)
            binding!!.shareButton.setImageResource(R.drawable.ic_share_grey)
        }

        // Puts the slider back to the stored size, 100 when none is stored.
        binding!!.textSizePopup.textSizeSlider.setValue(sharedPreferences.getInt("spAVTextSizeParam", 100).toFloat())

        // Tapping outside the popup hides it. The listener is set again on every toggle.
        binding!!.textSizePopup.popupBackground.setOnClickListener {
            hideToolbar()
        }

        EventBus.post(EVEventToggleDarkMode.eventName, EVEventToggleDarkMode(darkMode))
    }

    private fun hideToolbar() {
        // INVISIBLE keeps the popup's layout space; onClick checks VISIBLE to decide whether to
        // show or hide it.
        binding!!.textSizePopup.root.visibility = View.INVISIBLE
    }

    /**
     * Builds the share text from the article's "title" ("" if absent), the upper-cased issue title
     * and shareUrl. It sends it as text/html through a chooser, and does nothing when no app can
     * handle it.
     */
    internal fun shareArticle(article: PdfMedia.PdfArticleJson, shareUrl: String) {
        val pdfTitle = pdfTitle.uppercase(Locale.GERMAN)
        val shareTitle = getString(R.string.pdf_article_av_web_share_title)
        val shareText = String.format(
            getString(R.string.pdf_article_av_web_share_body),
            article.content.optString("title", ""),
            pdfTitle,
            shareUrl
        )

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/html"
        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle)
        intent.putExtra(Intent.EXTRA_TEXT, shareText)
        try {
            startActivity(Intent.createChooser(intent, "Artikel teilen"))
        } catch (ignored: ActivityNotFoundException) {
        }
    }

    fun isDarkMode(): Boolean = sharedPreferences.getBoolean("spDarkModeParam", false)

    /** The settings the view keeps its dark mode and text size in (the injected "appSettings"). */
    fun getPrefs(): SharedPreferences = sharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so anything super.onCreate runs already sees this instance.
        current = this
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared only if no newer instance has replaced it, so destroying an old activity never
        // removes a newer one.
        if (current === this) current = null
    }

    /**
     * Returns on the last page. The page change is posted to the pager's thread because the
     * JavaScript bridge calls this off the UI thread.
     */
    fun requestNextArticle() {
        if (currentIndex == pagerAdapter.count - 1) {
            return
        }
        viewPager?.post { viewPager?.currentItem = currentIndex + 1 }
    }

    fun requestPreviousArticle() {
        if (currentIndex == 0) {
            return
        }
        viewPager?.post { viewPager?.currentItem = currentIndex - 1 }
    }

    companion object {

        /**
         * Opens the article view over a custom set of articles from pdfMedia's folder. The preview
         * page count is copied from the calling activity's intent, and is 0 when ctx is not an
         * Activity.
         */
        fun startArticleView(ctx: Context, selectedIndex: Int, pdfMedia: PdfMedia) {
            val intent = Intent(ctx, PdfReaderConfig.getInstance().articleViewActivityClass)
            intent.putExtra("pdfSelectedMediaIdx", selectedIndex)
            intent.putExtra("CustomSetOfArticles", true)
            intent.putExtra("pdfMediaDirPath", pdfMedia.dir.absolutePath)
            intent.putExtra(PdfReaderActivity.EXTRA_PDF_PREVIEW_PAGES, (ctx as? Activity)?.intent?.getIntExtra(PdfReaderActivity.EXTRA_PDF_PREVIEW_PAGES, 0) ?: 0) // a preview's pages, also once restored without the reader
            ctx.startActivity(intent)
        }

        val TAG = DKPdfReaderActivity::class.java.simpleName
        private val fDateMMYYYY = SimpleDateFormat("MM/yyyy")

        /**
         * Static, so it outlives the activity. onPageSelected and setCurrentItem write it.
         */
        private var currentItem: PdfMedia.Item? = null
        private var currentDir: File? = null

        /** The article view on screen (the latest created), or null. */
        @JvmField
        var current: DKPdfArticleViewActivity? = null

        /** The article last shown by an article view (the reader returns to its page), or null. */
        fun getCurrentItem(): PdfMedia.Item? = currentItem

        /** The media folder of that article (its issue's), or null. */
        fun getCurrentDir(): File? = currentDir

        /**
         * Leaving out dir sets the stored folder to null.
         */
        fun setCurrentItem(item: PdfMedia.Item?, dir: File? = null) {
            currentItem = item
            currentDir = dir
        }
    }

    /**
     * One article page. Its WebView shows the article, and the page's script talks to it both
     * ways.
     */
    class ArticlePageFragment : PdfArticleViewActivity.ArticleFragment(), EventListener {

        private lateinit var nestedScroll: SwipeNestedScrollView

        @SuppressLint("SetJavaScriptEnabled")
        override fun onCreateView(
            inflater: LayoutInflater,
            group: ViewGroup?,
            bundle: Bundle?
        ): View? {

            val args: Bundle = arguments ?: Bundle()
            // A saved bundle, if present, wins over the arguments; either way the default is 0.
            mIdx = bundle?.getInt("fragmentIdxARG")
                    ?: args.getInt("fragmentIdxARG", 0)

            val viewGroup = inflater.inflate(R.layout.pdf_article_page_fragment, group, false)
            val webView = viewGroup.findViewById<View>(R.id.pdf_article_page_frag_webview) as WebView
            mWebView = webView
            webView.settings.javaScriptEnabled = true
            // File access is on for loading local files, but file URLs may not reach other origins
            // or other files.
            webView.settings.allowFileAccess = true
            webView.settings.databaseEnabled = true
            webView.settings.domStorageEnabled = true
            webView.settings.allowUniversalAccessFromFileURLs = false
            webView.settings.allowFileAccessFromFileURLs = false
            webView.webChromeClient = WebChromeClient()
            webView.webViewClient = ArticleWebViewClient()
            // Exposes only the @JavascriptInterface method postMessage to the page script as
            // appInterface.
            webView.addJavascriptInterface(this, "appInterface")

            setup()

            nestedScroll = viewGroup.findViewById<View>(R.id.pdf_article_page_frag_nested_scroll) as SwipeNestedScrollView
            nestedScroll
                    .setSwipeListener(object : SwipeGestureListener() {
                        override fun onSwipe(direction: Direction): Boolean {
                            // Swipes in the middle of the article return false so scrolling goes
                            // on as usual.
                            if (!isBeginningOfTheArticle) return false
                            // swiping down at the top of the article closes the view
                            return when (direction) {
                                Direction.DOWN -> {
                                    activity?.onBackPressed()
                                    true
                                }
                                else -> false
                            }
                        }

                        override fun onDown(e: MotionEvent): Boolean {
                            (activity as? DKPdfArticleViewActivity)?.hideToolbar()
                            super.onDown(e)
                            return true
                        }

                    })

            return viewGroup
        }

        override fun onResume() {
            super.onResume()
            // Both events are registered on resume, so a page only reacts to them after it has
            // been resumed.
            EventBus.register(EVEventToggleDarkMode.eventName, this)
            EventBus.register(EVEventTextSize.eventName, this)
        }

        /**
         * Always returns true. A text size event must carry an EVEventTextSize, or the cast
         * throws.
         */
        override fun uiEvent(eventName: String?, data: Any?): Boolean {
            if (eventName == null) return true
            if (eventName == EVEventToggleDarkMode.eventName) {
                toggleDarkMode()
            } else if (eventName == EVEventTextSize.eventName) {
                data as EVEventTextSize
                setFontSize(data.textSize)
            }
            return true
        }

        /**
         * Called by the page script on the bridge thread. Next and previous post their own UI
         * work, double tap goes through runOnUiThread, and any other text is treated as touch
         * JSON.
         */
        @JavascriptInterface
        fun postMessage(message: String?) {
            if (message == null || message.isEmpty()) return
            val activity = activity as DKPdfArticleViewActivity
            when (message) {
                "previousArticle" -> activity.requestPreviousArticle()
                "nextArticle" -> activity.requestNextArticle()
                "doubleTap" -> activity.runOnUiThread { activity.onBackPressed() }
                else -> checkForTouchEvent(message)
            }
        }

        /**
         * While a touch is down, the gallery WebView is told to keep its parent from intercepting,
         * until "touchend". Bad JSON, a missing "originalEvent", or a WebView that is not a
         * GalleryWebView does nothing.
         */
        private fun checkForTouchEvent(message: String) {
            try {
                val jsonObject = JSONObject(message)
                val touchEvent = jsonObject.getJSONObject("originalEvent").optString("type")
                if (touchEvent == "touchstart") {
                    getGalleryWebView()?.setDisallowParentIntercept(true)
                } else if (touchEvent == "touchend") {
                    getGalleryWebView()?.setDisallowParentIntercept(false)
                }
            } catch (ignored: Throwable) {
            }
        }

        private fun getGalleryWebView() = mWebView as? GalleryWebView

        private val isFirst: Boolean
            get() = mIdx == 0

        /**
         * Example: with 12 articles, mIdx 11 is the last page.
         */
        private val isLast: Boolean
            get() {
                val activity = activity as DKPdfArticleViewActivity
                return activity.articles.size == mIdx + 1
            }

        /**
         * Returns null on the first page. optString gives "" for a neighbour without a title, so
         * this returns "" rather than null in that case.
         */
        private fun getPreviousArticleTitle(): String? {
            if (isFirst) return null
            var articleTitle: String? = null
            val activity = activity as DKPdfArticleViewActivity
            val item = activity.articles[mIdx - 1]
            if (item is PdfMedia.PdfArticleJson) {
                val jsonObject = item.content
                articleTitle = jsonObject?.optString("title")
            }
            return articleTitle
        }

        private fun getNextArticleTitle(): String? {
            if (isLast) return null
            var articleTitle: String? = null
            val activity = activity as DKPdfArticleViewActivity
            val item = activity.articles[mIdx + 1]
            if (item is PdfMedia.PdfArticleJson) {
                val jsonObject = item.content
                articleTitle = jsonObject?.optString("title")
            }
            return articleTitle
        }

        /**
         * The value is sent as a quoted JSON string, so the script gets the text "false" for no
         * neighbour, not a boolean.
         */
        fun setPreviousBtnVisibility(titleOrFalse: String) {
            mWebView?.post {
                mWebView?.loadUrl(
                    "javascript:window.obnoMex.showPreviousArticleBtn(${JSONObject.quote(titleOrFalse)});"
                )
            }
        }

        fun setNextBtnVisibility(titleOrFalse: String) {
            mWebView?.post {
                mWebView?.loadUrl(
                    "javascript:window.obnoMex.showNextArticleBtn(${JSONObject.quote(titleOrFalse)});"
                )
            }
        }

        /**
         * Uses the stored preference, not the event's value, so the page always matches what
         * applyDarkMode last saved.
         */
        private fun toggleDarkMode() {
            mWebView?.post {
                mWebView?.loadUrl(
                    "javascript:window.obnoMex.setDarkMode(" + (activity as DKPdfArticleViewActivity).isDarkMode() + ");"
                )
            }
        }

        fun setFontSize(fontSize: Int) {
            mWebView?.post {
                mWebView?.loadUrl(
                    "javascript:window.obnoMex.setFontSize($fontSize);"
                )
            }
        }

        private val isBeginningOfTheArticle: Boolean
            get() = nestedScroll.scrollY < ARTICLE_BEGINNING_OFFSET

        inner class ArticleWebViewClient : WebViewClient() {

            /**
             * Each load applies the stored text size and dark mode, then shows or hides the
             * neighbour buttons, passing "false" where there is no neighbour.
             */
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                setFontSize((activity as DKPdfArticleViewActivity).sharedPreferences.getInt("spAVTextSizeParam", 100))
                toggleDarkMode()

                val prevTitle = getPreviousArticleTitle()
                setPreviousBtnVisibility(prevTitle ?: "false")

                val nextTitle = getNextArticleTitle()
                setNextBtnVisibility(nextTitle ?: "false")
            }
        }

        companion object {
            private const val ARTICLE_BEGINNING_OFFSET = 500
        }
    }

    /**
     * Posted by applyDarkMode; the fragments ignore its value and read the preference instead.
     */
    class EVEventToggleDarkMode(darkMode: Boolean) {

        companion object {
            /**
             * The event key is the class's simple name, and both posting and registering use it.
             */
            val eventName: String = EVEventToggleDarkMode::class.java.simpleName
        }
    }

    class EVEventTextSize(val textSize: Int) {

        companion object {
            @JvmStatic
            val eventName: String = EVEventTextSize::class.java.simpleName
        }
    }

}
