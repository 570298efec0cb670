package com.obnomex.app.pdfreader

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obnomex.app.binding.ActivityPdfReaderDkBinding
import com.obnomex.app.pdfreader.share.PdfPageShareHelper
import com.obnomex.app.pdfreader.view.SpacingItemDecoration
import com.obnomex.events.Events
import com.obnomex.p4p.policies.bookmarks.cloud.CloudBookmarksPolicy
import com.obnomex.pdf.PdfReaderActivity
import com.obnomex.pdf.controller.BookmarkController
import com.obnomex.pdf.controller.ShareController
import com.obnomex.pdf.controller.TextSearch
import com.obnomex.pdf.controller.search.SearchProvider
import com.obnomex.pdf.controller.search.SearchResult
import com.obnomex.pdf.controller.search.ServerSearchProvider
import com.obnomex.pdf.engine.PdfDocument
import com.obnomex.pdf.engine.PdfPage
import com.obnomex.pdf.engine.PdfView
import com.obnomex.pdf.engine.PdfViewPageFragment
import com.obnomex.pdf.gui.CenteredLinearLayoutManager
import com.obnomex.pdf.gui.PageThumbHolder
import com.obnomex.pdf.gui.PageThumbsAdapter
import app.ui.util.UiUtils
import app.permission.PermissionRequester
import com.obnomex.p4p.pdfmedia.PdfMedia.Item as PdfMediaItem
import com.obnomex.p4p.pdfmedia.PdfMedia.PdfArticleJson as PdfArticle
import delius.klasing.android.R
import java.text.SimpleDateFormat
import java.util.Locale

class DKPdfReaderActivity : PdfReaderActivity(), View.OnClickListener, ViewPager.OnPageChangeListener {
    companion object {
        /**
         * Month and four-digit year separated by a slash, formatted with German locale for the
         * release date in the thumbnail strip header.
         */
        private const val DATE_FORMAT = "MM/yyyy"
    }

    private val mSdf = SimpleDateFormat(DATE_FORMAT, Locale.GERMAN)
    private var _binding: ActivityPdfReaderDkBinding? = null
    /**
     * _binding is set in setupLayoutOnCreate; reading binding before that throws, so no view
     * access may come earlier.
     */
    internal val binding get() = _binding!!

    private lateinit var mSearchShowAnim: AnimatorSet
    private lateinit var mSearchHideAnim: AnimatorSet
    private lateinit var mArticleOverviewShowAnim: AnimatorSet
    private lateinit var mArticleOverviewHideAnim: AnimatorSet
    private lateinit var mBookmarkDoublePagePopupShowAnim: AnimatorSet
    private lateinit var mBookmarkDoublePagePopupHideAnim: AnimatorSet
    private lateinit var mBookmarkLeftPageBtn: View
    private lateinit var mBookmarkRightPageBtn: View
    private lateinit var mShareDoublePagePopupShowAnim: AnimatorSet
    private lateinit var mShareDoublePagePopupHideAnim: AnimatorSet
    /**
     * These stay null when the current layout has no double-page popups; the is...Active checks
     * and the show... methods test them.
     */
    private var mShareLeftPageBtn: View? = null
    private var mShareRightPageBtn: View? = null
    private var mShareDoublePagePopup: View? = null
    private var mBookmarkDoublePagePopup: View? = null
    private var mThumbAdapter: ThumbsAdapter? = null
    private var mArticlesAdapter: ArticlesAdapter? = null
    /**
     * Every article of the issue whose body is non-blank, in page order; filled by
     * loadNoneEmptyArticles once the PDF has loaded.
     */
    private val jsonArticles: MutableList<PdfArticle> = mutableListOf()
    /**
     * Articles of the visible page or spread, replaced on every page selection; drives the
     * articles button and single-article mode.
     */
    private val currentPageArticles: MutableList<PdfArticle> = mutableListOf()

    /**
     * Created on first access, which also starts the sheet hidden; the article list counts as
     * shown only while the state is EXPANDED.
     */
    private val overlayBottomSheetBehavior : BottomSheetBehavior<NestedScrollView> by lazy {
        BottomSheetBehavior.from(binding.pdfReaderArticlesOverlay.root).apply {
            state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    override fun onClick(v: View?) {
        // Matches the clicked view against each known button in turn; the popup buttons at the end
        // are only wired when the layout has the popups.
        when (v) {
            binding.pdfReaderCloseOverlay -> hideArticlesList()
            // Back in the top bar closes the search overlay first and leaves the reader only when
            // search is hidden.
            binding.pdfReaderTopBar.backButton -> {
                if (isSearchOverlayShown()) {
                    hideSearchOverlay()
                }else {
                    finish()
                }
            }

            // With a share popup in the layout, the share button only toggles it and the popup's
            // buttons share one page; without it the whole current page set is shared at once.
            binding.pdfReaderTopBar.shareButton -> {
                if (isShareDoublePopupActive()) {
                    toggleShareDoublePagePopup()
                } else {
                    shareCurrentPage()
                }
            }

            binding.pdfReaderTopBar.searchButton -> {
                if (isSearchOverlayShown()) {
                    hideSearchOverlay()
                } else {
                    showSearchOverlay()
                }
            }

            binding.pdfReaderSearchOverlay.searchBackButton -> {
                hideSearchOverlay()
            }

            binding.pdfReaderThumbsButton -> {
                if (isThumbsOverlayShown()) {
                    hideThumbsOverlay()
                } else {
                    showThumbsOverlay()
                }
            }

            binding.pdfReaderSearchOverlay.clearButton -> {
                binding.pdfReaderSearchOverlay.searchEditText.setText("")
            }

            binding.pdfReaderPagesBar.closeButton -> {
                hideThumbsOverlay()
            }

            // The popup is offered only while the spread is unbookmarked; if any of its pages is
            // bookmarked, setBookmark removes the bookmark of the whole page set directly.
            binding.pdfReaderTopBar.pdfReaderButtonBookmark -> {
                if (isBookmarkDoublePopupActive()
                    && ! bookmarkController.isBookmarked(currRawPageIdx)) {
                    toggleBookmarkDoublePagePopup()
                } else {
                    setBookmark()
                }
            }

            // With exactly one article the button opens it in the article view; otherwise it
            // toggles the list sheet.
            binding.pdfReaderArticlesButton -> {
                if (singleArticleMode()) {
                    openSingleArticle()
                } else {
                    if (isArticlesListShown()) {
                        hideArticlesList()
                    } else {
                        showArticlesList()
                    }
                }

            }

            mShareLeftPageBtn -> {
                shareLeftPage()
            }

            mShareRightPageBtn -> {
                shareRightPage()
            }

            mBookmarkLeftPageBtn -> {
                setLeftBookmark()
            }

            mBookmarkRightPageBtn -> {
                setRightBookmark()
            }
        }
    }

    /**
     * Example: on the first selection mArticlesAdapter is still null, so init is true;
     * loadArticlesList then creates the adapter, so every later call takes the else branch and
     * calls setupBottomButtons.
     */
    override fun onPdfPageSelected(pdfView: PdfViewPageFragment?, logPage: Int, logPageIds: IntArray?, rawPages: IntArray?, rawPageIds: IntArray?) {
        super.onPdfPageSelected(pdfView, logPage, logPageIds, rawPages, rawPageIds)
        if (logPageIds != null) {
            // Keeps the thumbnail strip following the reader, using the first logical page id as
            // the list position.
            binding.pdfReaderPagesBar.thumbsList.smoothScrollToPosition(logPageIds[0])
        }

        // Must be read before loadArticlesList, because that call creates the adapter.
        val init = mArticlesAdapter == null
        refreshOverlayState()

        currentPageArticles.clear()
        currentPageArticles.addAll(loadArticlesList())
        val isEmpty = currentPageArticles.isEmpty()

        //skip check before first init
        if (init) {
            // On the first selection the first logical page leaves the articles button untouched;
            // onPdfLoadingFinished sets it up for that page.
            if (logPageIds != null && logPageIds[0] == 0) return
            if (isEmpty && binding.pdfReaderArticlesButton.isVisible) {
                hideArticlesButton()
                return
            }
            // The button is only animated in when it is not already visible.
            if (! isEmpty && ! binding.pdfReaderArticlesButton.isVisible) {
                showArticlesButton()
            }
        } else {
            setupBottomButtons()
        }
    }

    private fun checkLastArticlePage() {
        val pdfMedia = DKPdfArticleViewActivity.getCurrentItem()
        // An article of this issue last opened in the article view that is not on the visible page:
        // jump to its page once. It is cleared after the check of its own issue's reader so later
        // starts don't jump again; a reader of another issue leaves it for that reader.
        if (pdfMedia != null && DKPdfArticleViewActivity.getCurrentDir() != getPdfMedia()?.dir) return
        if (pdfMedia != null && ! currentPageArticles.contains(pdfMedia)) {
            selectLogicalPageIdx(intArrayOf(pdfMedia.page), false)
        }
        // The stored item is cleared whenever the issue check passes, including when none was
        // stored.
        DKPdfArticleViewActivity.setCurrentItem(null)
    }

    /**
     * Linear scan by id that returns true at the first match.
     */
    private fun findArticlesDuplicates(list: List<PdfArticle>, article: PdfArticle): Boolean {
        list.forEach { listed -> if (listed.id == article.id) return true }
        return false
    }

    /**
     * Collects the articles of the first raw page and, when isPortrait is false, of the second
     * page of a spread, each passed through getNonEmptyArticle. Example: raw pages [4, 5] in
     * landscape with article A on both yield A once, because the second page's entries are checked
     * by id against those already collected.
     */
    private fun getArticlesForCurrentPage(): List<PdfArticle> {
        val result = mutableListOf<PdfArticle>()
        getPdfMediaForPage(currRawPageIdx[0])?.forEach {
            // Non-article media on the page are skipped.
            if (it !is PdfArticle) return@forEach
            val article = getNonEmptyArticle(it)
            if (article != null) {
                result.add(article)
            }
        }
        if (currRawPageIdx.size > 1 && ! resources.getBoolean(R.bool.isPortrait)) {
            // Articles of the second page only outside portrait orientation
            getPdfMediaForPage(currRawPageIdx[1])?.forEach {
                if (it !is PdfArticle) return@forEach
                val article = getNonEmptyArticle(it)
                if (article != null && ! findArticlesDuplicates(result, article)) {
                    result.add(article)
                }
            }
        }
        return result.toList()
    }

    /**
     * Null unless the pager's current fragment is a PdfViewPageFragment.
     */
    private fun getCurrentPdfView(): PdfView? {
        var pdfView: PdfView? = null
        if (adapter.getCurrentFragment() != null && adapter.getCurrentFragment() is PdfViewPageFragment) {
            pdfView = (adapter.getCurrentFragment() as PdfViewPageFragment).pdfView
        }
        return pdfView
    }

    /**
     * An article whose body collapses to nothing is swapped for the jsonArticles entry with the
     * same id, whose body is non-blank because only such entries are added there; null if none
     * exists, so the article is left out of the list.
     */
    private fun getNonEmptyArticle(articleToCheck: PdfArticle): PdfArticle? {
        val body = articleToCheck.content.optString("body", "")
        if (!isArticleBodyEmpty(body)) return articleToCheck

        jsonArticles.forEach { jsonArticle -> if (articleToCheck.id == jsonArticle.id) return jsonArticle }
        return null
    }

    /**
     * Animates only a visible button but always hides the sheet and the close overlay, so a page
     * without articles never keeps the list open.
     */
    private fun hideArticlesButton() {
        if (binding.pdfReaderArticlesButton.isVisible) {
            hideArticlesButtonAnim.start()
        }

        overlayBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        binding.pdfReaderCloseOverlay.visibility = View.GONE
    }

    /**
     * Reverses showArticlesList: deactivates the button, hides the sheet and plays the set that
     * slides the articles button back and fades the thumbs button in.
     */
    internal fun hideArticlesList() {
        binding.pdfReaderArticlesButton.isActivated = false
        overlayBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        mArticleOverviewHideAnim.start()
        binding.pdfReaderCloseOverlay.visibility = View.GONE
    }

    /**
     * Restores the bottom buttons that showSearchOverlay set to GONE; the articles button returns
     * only when the current page has articles.
     */
    private fun hideSearchOverlay() {
        binding.pdfReaderThumbsButton.visibility = View.VISIBLE
        binding.pdfReaderArticlesButton.visibility = if (currentPageArticles.isEmpty()) View.GONE else View.VISIBLE
        mSearchHideAnim.start()
        hideKeyboard(binding.pdfReaderTopBar.searchButton)

    }

    /**
     * Acts only when the strip is visible. With articles on the page, hideThumbsAnim also fades
     * the articles button in and slides the thumbs button back to 0; without them only the strip
     * fades and slides down, so the thumbs button stays at the slide distance where
     * hideArticlesButtonAnim left it.
     */
    private fun hideThumbsOverlay() {
        binding.pdfReaderThumbsButton.isActivated = false
        binding.pdfReaderPagesBar.root.let {
            if (it.visibility == View.VISIBLE) {
                if (currentPageArticles.isNotEmpty()) {
                    hideThumbsAnim.start()
                } else {
                    AnimatorSet().apply {
                        play(thumbsListFadeOut).with(thumbsSlideOut)
                        start()
                    }
                }
            }
        }
    }

    /**
     * Showing the list slides the articles button left by the slide distance while the thumbs
     * button fades out and becomes GONE at the end; hiding plays the reverse and makes the thumbs
     * button VISIBLE as it starts.
     */
    private fun initArticleListOverviewAnimations() {
        val translationDistance = resources.getDimension(R.dimen.pdf_reader_fab_button_slide_distance)
        val articlesBtnSlideInAnim = ObjectAnimator.ofFloat(binding.pdfReaderArticlesButton, "translationX", 0.0f, - translationDistance).apply {
            duration = 200
            interpolator = LinearInterpolator()
        }
        val articlesBtnSlideOutAnim = ObjectAnimator.ofFloat(binding.pdfReaderArticlesButton, "translationX", - translationDistance, 0.0f).apply {
            duration = 200
            interpolator = LinearInterpolator()
        }
        val thumbsBtnFadeOutAnim = ObjectAnimator.ofFloat(binding.pdfReaderThumbsButton, "alpha", 1.0f, 0.0f).apply {
            duration = 200
            interpolator = LinearInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    binding.pdfReaderThumbsButton.visibility = View.GONE
                }

            })
        }
        val thumbsBtnFadeInAnim = ObjectAnimator.ofFloat(binding.pdfReaderThumbsButton, "alpha", 0.0f, 1.0f).apply {
            duration = 200
            interpolator = LinearInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    binding.pdfReaderThumbsButton.visibility = View.VISIBLE
                }
            })
        }
        mArticleOverviewShowAnim = AnimatorSet().apply {
            play(thumbsBtnFadeOutAnim).with(articlesBtnSlideInAnim)
        }

        mArticleOverviewHideAnim= AnimatorSet().apply {
            play(thumbsBtnFadeInAnim).with(articlesBtnSlideOutAnim)
        }

        // Must follow both assignments above, since hideArticlesList starts
        // mArticleOverviewHideAnim; it also starts the screen with the sheet and the close overlay
        // hidden.
        hideArticlesList()
    }

    private fun initBookmarkDoublePagePopup() {
        // The popup binding is null in layout variants without the popup, which leaves the popup
        // fields unset and the bookmark button toggling directly.
        val bookmarkDoublePageBinding = binding.pdfReaderDoublePageBookmarkPopup
        if (bookmarkDoublePageBinding != null) {
            initBookmarkDoublePagePopupAnimations(bookmarkDoublePageBinding.root)
            mBookmarkDoublePagePopup = bookmarkDoublePageBinding.root
            mBookmarkLeftPageBtn = bookmarkDoublePageBinding.doublePageLeftButton.apply { setOnClickListener(this@DKPdfReaderActivity) }
            mBookmarkRightPageBtn = bookmarkDoublePageBinding.doublePageRightButton.apply { setOnClickListener(this@DKPdfReaderActivity) }
        }
    }

    /**
     * Both fades last 200 ms; the listeners make the popup VISIBLE when fading in starts and
     * INVISIBLE once fading out ends, which is the visibility toggleBookmarkDoublePagePopup reads.
     */
    private fun initBookmarkDoublePagePopupAnimations(view: View) {
        val viewFadeOut = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f).apply {
            duration = 200
            interpolator = LinearInterpolator()
            addListener(BookmarkPopupHideListener(view))
        }
        val viewFadeIn = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f).apply {
            duration = 200
            interpolator = LinearInterpolator()
            addListener(BookmarkPopupShowListener(view))
        }

        mBookmarkDoublePagePopupShowAnim = AnimatorSet().apply {
            play(viewFadeIn)
        }

        mBookmarkDoublePagePopupHideAnim = AnimatorSet().apply {
            play(viewFadeOut)
        }
    }

    /**
     * Share popup first, then bookmark popup; each is skipped when the layout lacks it.
     */
    private fun initDoublePagePopups() {
        initShareDoublePagePopup()
        initBookmarkDoublePagePopup()
    }

    /**
     * Called from setupLayoutOnCreate after the binding exists, since every animator here targets
     * its views.
     */
    private fun initReaderAnimations() {
        initSearchAnimations()
        initArticleListOverviewAnimations()
    }

    /**
     * The overlay becomes VISIBLE when the fade-in starts and GONE once the fade-out ends;
     * isSearchOverlayShown reads that visibility.
     */
    private fun initSearchAnimations() {
        val searchOverlayFadeInAnim = ObjectAnimator.ofFloat(binding.pdfReaderSearchOverlay.root, "alpha", 0.0f, 1.0f).apply {
            duration = 200
            interpolator = LinearInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    binding.pdfReaderSearchOverlay.root.visibility = View.VISIBLE
                }
            })
        }

        val searchOverlayFadeOutAnim = ObjectAnimator.ofFloat(binding.pdfReaderSearchOverlay.root, "alpha", 1.0f, 0.0f).apply {
            duration = 200
            interpolator = LinearInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    binding.pdfReaderSearchOverlay.root.visibility = View.GONE
                }
            })
        }

        mSearchShowAnim = AnimatorSet().apply {
            play(searchOverlayFadeInAnim)
        }
        mSearchHideAnim = AnimatorSet().apply {
            play(searchOverlayFadeOutAnim)
        }
    }

    /**
     * Same pattern as initBookmarkDoublePagePopup; a null popup binding keeps the share button
     * sharing the whole page set.
     */
    private fun initShareDoublePagePopup() {
        val shareDoublePagePopup = binding.pdfReaderDoublePageSharePopup
        if (shareDoublePagePopup != null) {
            initShareDoublePagePopupAnimations(shareDoublePagePopup.root)
            mShareDoublePagePopup = shareDoublePagePopup.root
            mShareLeftPageBtn = shareDoublePagePopup.leftButton.apply { setOnClickListener(this@DKPdfReaderActivity) }
            mShareRightPageBtn = shareDoublePagePopup.rightButton.apply { setOnClickListener(this@DKPdfReaderActivity) }
        }
    }

    private fun initShareDoublePagePopupAnimations(view: View) {
        val viewFadeOut = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f).apply {
            duration = 200
            interpolator = LinearInterpolator()
            addListener(SharePopupHideListener(view))
        }
        val viewFadeIn = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f).apply {
            duration = 200
            interpolator = LinearInterpolator()
            addListener(SharePopupShowListener(view))
        }

        mShareDoublePagePopupShowAnim = AnimatorSet().apply {
            play(viewFadeIn)
        }

        mShareDoublePagePopupHideAnim = AnimatorSet().apply {
            play(viewFadeOut)
        }
    }

    /**
     * A body counts as empty when UiUtils.collapseBlankLines returns an empty string for it.
     */
    private fun isArticleBodyEmpty(body: String): Boolean {
        return UiUtils.collapseBlankLines(body).isEmpty()
    }

    /**
     * Collapsed, dragging or settling sheets do not count as shown.
     */
    private fun isArticlesListShown(): Boolean {
        return overlayBottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * True only when initBookmarkDoublePagePopup found the popup in the layout.
     */
    private fun isBookmarkDoublePopupActive(): Boolean {
        return mBookmarkDoublePagePopup != null
    }

    private fun isSearchOverlayShown(): Boolean {
        return binding.pdfReaderSearchOverlay.root.visibility == View.VISIBLE
    }

    private fun isShareDoublePopupActive(): Boolean {
        return mShareDoublePagePopup != null
    }

    private fun isThumbsOverlayShown(): Boolean {
        return binding.pdfReaderPagesBar.root.visibility == View.VISIBLE
    }

    /**
     * Rebuilds the sheet header and list for the current page and returns the articles for the
     * caller to store. The title takes the article count, and the text before the first AUF in it
     * is set bold.
     */
    private fun loadArticlesList() : List<PdfArticle> {
        val articlesList = getArticlesForCurrentPage()
        val title = getString(R.string.pdf_reader_articles_list_title, articlesList.size)
        val ssb = SpannableStringBuilder(title).apply {
            setSpan(StyleSpan(Typeface.BOLD), 0, title.indexOf("AUF"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        binding.pdfReaderArticlesOverlay.header.text = ssb
        // The adapter is created on the first call only, which is how onPdfPageSelected detects
        // its first run.
        if (mArticlesAdapter == null) {
            mArticlesAdapter = ArticlesAdapter(articlesList)
            binding.pdfReaderArticlesOverlay.articlesRecycler.adapter = mArticlesAdapter
        } else {
            mArticlesAdapter!!.setArticles(articlesList)
        }
        return articlesList
    }

    /**
     * Walks page indices 0 through getPageCount inclusive and keeps each article entry whose body
     * is non-blank after collapsing blank lines; pages without media are skipped. The resulting
     * order defines the positions findPositionInArticleList returns.
     */
    private fun loadNoneEmptyArticles() {
        jsonArticles.clear()
        if (pdfMedia != null && pdfMedia!!.getPageCount() >= 0) {
            for (i in 0..pdfMedia!!.getPageCount()) {
                val journalForPage = getPdfMediaForPage(i) ?: continue

                //filling jsonArticles
                journalForPage.forEach { pdfMedia ->
                    if (pdfMedia !is PdfArticle) return@forEach
                    val body = pdfMedia.content.optString("body", "")
                    if (UiUtils.collapseBlankLines(body).isNotEmpty()) jsonArticles.add(pdfMedia)
                }
            }
        }
    }

    /**
     * Reached only in single-article mode, so first() is the page's one article; its index in
     * jsonArticles is passed to the article view together with the PDF media.
     */
    private fun openSingleArticle() {
        val position = findPositionInArticleList(currentPageArticles.first())
        val pdf = mPdfMedia

        DKPdfArticleViewActivity.startArticleView(this, position, pdf)
    }

    /**
     * Closes the strip and search, then toggles the bookmark of the whole current page set and
     * posts evCloudBookmarksUpdated with the controller; refreshOverlayState afterwards sets the
     * button from the controller's new state.
     */
    private fun setBookmark() {
        hideThumbsOverlay()
        hideSearchOverlay()

        val mgr = bookmarkController
        val bookmarked = mgr.isBookmarked(currRawPageIdx)

        if (bookmarked) {
            mgr.remove(currRawPageIdx)
        } else {
            mgr.add(currRawPageIdx)
        }

        UiUtils.setViewActivated(binding.pdfReaderTopBar.pdfReaderButtonBookmark, bookmarked)
        Events.post("evCloudBookmarksUpdated", mgr)
        refreshOverlayState()
    }

    /**
     * Example: an unbookmarked spread [6, 7] adds [6] only; if 6 or 7 is already bookmarked, the
     * whole set [6, 7] is removed instead. A single page [6] is used as is. The popup fades out
     * afterwards.
     */
    private fun setLeftBookmark() {
        val singlePagePdf = if (currRawPageIdx.size < 2) currRawPageIdx else currRawPageIdx.copyOfRange(0, 1)

        val mgr = bookmarkController
        val bookmarked = mgr.isBookmarked(currRawPageIdx)

        if (bookmarked) {
            mgr.remove(currRawPageIdx)
        } else {
            mgr.add(singlePagePdf)
        }

        UiUtils.setViewActivated(binding.pdfReaderTopBar.pdfReaderButtonBookmark, bookmarked)
        Events.post("evCloudBookmarksUpdated", mgr)
        refreshOverlayState()
        showBookmarkDoublePagePopup(false)
    }

    /**
     * Mirrors setLeftBookmark with the second page: an unbookmarked spread [6, 7] adds [7].
     */
    private fun setRightBookmark() {
        val singlePagePdf = if (currRawPageIdx.size < 2) currRawPageIdx else currRawPageIdx.copyOfRange(1, 2)

        val mgr = bookmarkController
        val bookmarked = mgr.isBookmarked(currRawPageIdx)

        if (bookmarked) {
            mgr.remove(currRawPageIdx)
        } else {
            mgr.add(singlePagePdf)
        }

        UiUtils.setViewActivated(binding.pdfReaderTopBar.pdfReaderButtonBookmark, bookmarked)
        Events.post("evCloudBookmarksUpdated", mgr)
        refreshOverlayState()
        showBookmarkDoublePagePopup(false)
    }

    private fun setupArticlesList() {
        binding.pdfReaderArticlesButton.setOnClickListener(this)
    }

    /**
     * Follows currentPageArticles; hideArticlesButton animates only a visible button, and
     * showArticlesButton skips a visible button or an active thumbs strip.
     */
    private fun setupBottomButtons() {
        if (currentPageArticles.isEmpty()) {
            hideArticlesButton()
        } else {
            showArticlesButton()
        }
    }

    private fun setupSearchOverlay() {
        // The back button is reached with a safe call, so a layout without it simply gets no
        // listener.
        val searchView = binding.pdfReaderSearchOverlay.searchBackButton

        searchView?.setOnClickListener(this)

        binding.pdfReaderSearchOverlay.resultsList.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.pdfReaderSearchOverlay.clearButton.setOnClickListener(this)
    }

    /**
     * Fills the strip header with the title and release date, gives the list a horizontal layout
     * manager with page spacing and wires the close and thumbs buttons; runs once the PDF has
     * loaded.
     */
    private fun setupThumbsList() {
        binding.pdfReaderPagesBar.pagesTitle.text = pdfTitle
        binding.pdfReaderPagesBar.pagesDate.text = mSdf.format(pdfReleaseDate)
        binding.pdfReaderPagesBar.closeButton.setOnClickListener(this)
        binding.pdfReaderPagesBar.thumbsList.layoutManager =
            CenteredLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.pdfReaderPagesBar.thumbsList.addItemDecoration(
            SpacingItemDecoration(this, -1,
                resources.getDimension(R.dimen.pdf_page_spacing).toInt(), false)
        )
        binding.pdfReaderThumbsButton.setOnClickListener(this)
    }

    /**
     * Shares every current raw page in one call, then closes whichever overlays are open.
     */
    private fun shareCurrentPage() {
        shareController.share(currRawPageIdx)

        if (isThumbsOverlayShown()) {
            hideThumbsOverlay()
        }

        if (isSearchOverlayShown()) {
            hideSearchOverlay()
        }
    }

    /**
     * Spread [6, 7] shares [6] only, and a single page is shared as is; the popup fades out before
     * the overlays close.
     */
    private fun shareLeftPage() {
        val singlePagePdf = if (currRawPageIdx.size < 2) currRawPageIdx else currRawPageIdx.copyOfRange(0, 1)
        shareController.share(singlePagePdf)
        showShareDoublePagePopup(false)
        if (isThumbsOverlayShown()) {
            hideThumbsOverlay()
        }

        if (isSearchOverlayShown()) {
            hideSearchOverlay()
        }
    }

    /**
     * Spread [6, 7] shares [7] only, and a single page is shared as is.
     */
    private fun shareRightPage() {
        val singlePagePdf = if (currRawPageIdx.size < 2) currRawPageIdx else currRawPageIdx.copyOfRange(1, 2)
        shareController.share(singlePagePdf)
        showShareDoublePagePopup(false)
        if (isThumbsOverlayShown()) {
            hideThumbsOverlay()
        }

        if (isSearchOverlayShown()) {
            hideSearchOverlay()
        }
    }

    /**
     * While the thumbs strip is active the articles button stays hidden; hideThumbsAnim brings it
     * back when the strip closes.
     */
    private fun showArticlesButton() {
        if (binding.pdfReaderThumbsButton.isActivated || binding.pdfReaderArticlesButton.isVisible) return
        showArticlesButtonAnim.start()
    }

    /**
     * Expands the sheet, shows the close overlay whose click calls hideArticlesList, and plays the
     * slide of the articles button and fade of the thumbs button.
     */
    private fun showArticlesList() {
        binding.pdfReaderArticlesButton.isActivated = true
        overlayBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        mArticleOverviewShowAnim.start()
        binding.pdfReaderCloseOverlay.visibility = View.VISIBLE
    }

    /**
     * show true fades the popup in and false fades it out; without a popup in the layout nothing
     * happens.
     */
    private fun showBookmarkDoublePagePopup(show: Boolean) {
        if (mBookmarkDoublePagePopup != null) {
            val animation = if (show) mBookmarkDoublePagePopupShowAnim else mBookmarkDoublePagePopupHideAnim
            animation.start()
        }
    }

    /**
     * Closes the strip and the list, hides both bottom buttons and fades the overlay in. Focus is
     * requested before showKeyboard so that currentFocus is the search field.
     */
    private fun showSearchOverlay() {
        if (isThumbsOverlayShown()) {
            hideThumbsOverlay()
        }

        if (isArticlesListShown()) {
            hideArticlesList()
        }

        binding.pdfReaderThumbsButton.visibility = View.GONE
        binding.pdfReaderArticlesButton.visibility = View.GONE
        mSearchShowAnim.start()
        binding.pdfReaderSearchOverlay.searchEditText.requestFocus()
        showKeyboard(currentFocus)
    }

    private fun showShareDoublePagePopup(show: Boolean) {
        if (mShareDoublePagePopup != null) {
            val animation = if (show) mShareDoublePagePopupShowAnim else mShareDoublePagePopupHideAnim
            animation.start()
        }
    }

    /**
     * Jumps to the first current raw page at once, then smooth-scrolls to it again after 10 ms.
     */
    private fun showThumbsOverlay() {
        val rawPages = currRawPageIdx
        if (rawPages != null && currRawPageIdx.isNotEmpty()) {
            val position = currRawPageIdx[0]
            binding.pdfReaderPagesBar.thumbsList.scrollToPosition(position)
            binding.pdfReaderPagesBar.thumbsList.postDelayed({binding.pdfReaderPagesBar.thumbsList.smoothScrollToPosition(position)}, 10)
        }
        binding.pdfReaderThumbsButton.isActivated = true
        // A thumbs button already at the slide distance means the articles button is hidden, so
        // only the strip animates; otherwise showThumbsAnim also fades the articles button out and
        // slides the thumbs button over.
        if (binding.pdfReaderThumbsButton.translationX != thumbsSlideDistance) {
            showThumbsAnim.start()
        } else {
            AnimatorSet().apply {
                play(thumbsListFadeIn).with(thumbsSlideIn)
                start()
            }

        }
        hideKeyboard(binding.pdfReaderThumbsButton)
    }

    /**
     * Exactly one article makes the articles button open it directly; zero or several use the
     * list.
     */
    private fun singleArticleMode(): Boolean {
        return currentPageArticles.size == 1
    }

    /**
     * Hides the share popup first so the two popups are not shown together, then flips the
     * bookmark popup from its current visibility.
     */
    private fun toggleBookmarkDoublePagePopup() {
        showShareDoublePagePopup(false)
        if (mBookmarkDoublePagePopup != null) {
            if (mBookmarkDoublePagePopup!!.visibility == View.VISIBLE) {
                showBookmarkDoublePagePopup(false)
            } else {
                showBookmarkDoublePagePopup(true)
            }
        }
    }

    /**
     * Fades the top bar between VISIBLE and INVISIBLE over 500 ms; isOverlayShown treats INVISIBLE
     * as hidden, and onSaveInstanceState stores the result.
     */
    private fun toggleHeader() {
        val isInvisible = binding.pdfReaderTopBar.root.visibility == View.INVISIBLE
        val transition: Transition

        if (isInvisible) {
            transition = Fade(Fade.IN)
        } else {
            transition = Fade(Fade.OUT)
        }
        transition.duration = 500

        TransitionManager.beginDelayedTransition(binding.root, transition)
        binding.pdfReaderTopBar.root.visibility = if (isInvisible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Mirrors toggleBookmarkDoublePagePopup: the bookmark popup is hidden first, then the share
     * popup flips.
     */
    private fun toggleShareDoublePagePopup() {
        showBookmarkDoublePagePopup(false)
        if (mShareDoublePagePopup != null) {
            if (mShareDoublePagePopup!!.visibility == View.VISIBLE) {
                showShareDoublePagePopup(false)
            } else {
                showShareDoublePagePopup(true)
            }
        }
    }

    override fun customizeTextSearch(textSearch: TextSearch?) {
        // Binds the search to the overlay's input field and results list; a null search binds
        // nothing.
        textSearch?.bind(binding.pdfReaderSearchOverlay.searchEditText, binding.pdfReaderSearchOverlay.resultsList)
    }

    /**
     * Example: jsonArticles with ids [a, b, c] and an article with id c gives 2; an id missing
     * from the list gives 0, the same as the first article.
     */
    fun findPositionInArticleList(article: PdfArticle): Int {
        var position = 0
        for (jsonArticle in jsonArticles) {
            if (jsonArticle.id == article.id) return position
            position++
        }
        return 0
    }

    /**
     * The label of a page as the thumbnail strip shows it (ThumbHolder): the first page gets the
     * first-page label, the others their printed number. Search results are labelled the same way.
     */
    internal fun pageLabel(page: PdfPage): CharSequence? =
        if (page.pageNumbers[0] == 1) getText(R.string.pdf_reader_thumbs_first_page_label)
        else formatThumbPageIdxText(page.pageNumbers)

    /**
     * Shown numbers are one lower than the page numbers. Example: [3] gives the single-page format
     * with 2, [4, 5] the double-page format with 3 and 4; null or any other size gives null.
     */
    override fun formatThumbPageIdxText(numbers: IntArray?): String? {
        if (numbers != null && numbers.size == 1) {
            return getString(R.string.pdf_singlePageFormat, "" + (numbers[0] - 1))
        } else if (numbers!= null && numbers.size == 2) {
            return getString(R.string.pdf_doublePageFormat, "" + (numbers[0] - 1), "" + (numbers[1] - 1))
        }
        return null
    }

    override fun hideOverlay(animate: Boolean) {
        // Hiding toggles the top bar and closes the strip and search; showOverlay only toggles the
        // bar.
        toggleHeader()
        hideThumbsOverlay()
        hideSearchOverlay()
    }

    override fun initBookmarksManager(document: PdfDocument?): BookmarkController {
        // Supplies the controller whose isBookmarked counts a spread as bookmarked when any of its
        // pages is.
        return BookmarksManager(this)
    }

    /**
     * The thumbs adapter is created once; later calls only refresh its items.
     */
    override fun initOverlay() {
        if (mThumbAdapter == null) {
            mThumbAdapter = ThumbsAdapter(this)
            binding.pdfReaderPagesBar.thumbsList.adapter = mThumbAdapter
        } else {
            mThumbAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Preview mode gets no share controller; setupLayoutOnCreate also hides the top bar menu
     * there.
     */
    override fun initShareController(document: PdfDocument?): ShareController? {
        if (!isPdfPreviewMode) {
            return PdfPageShareHelper(pdfTitle, this)
        }
        return null
    }

    /**
     * Prefers the server provider when server search is enabled and it reports itself available;
     * otherwise falls back to the document when local search is enabled and the document is
     * available. Null means no text search.
     */
    override fun initTextSearch(document: PdfDocument?): TextSearch? {
        if (isServerTextSearchEnabled) {
            val rss = ServerSearchProvider(pdfDir, document)
            if (rss.isAvailable()) {
                return TextSearchResultsAdapter(this, rss)
            } else if (isLocalTextSearchEnabled) {
                if (document!!.isAvailable()) {
                    return TextSearchResultsAdapter(this, document)
                }
            }
        } else if (isLocalTextSearchEnabled) {
            if (document!!.isAvailable()) {
                return TextSearchResultsAdapter(this, document)
            }
        }
        return null
    }

    /**
     * Any visibility other than INVISIBLE counts as shown, matching the two states toggleHeader
     * sets.
     */
    override fun isOverlayShown(): Boolean {
        return binding.pdfReaderTopBar.root.visibility != View.INVISIBLE
    }

    /**
     * Compares the width in portrait, or the height otherwise, in dp with 530. Example: 1080 x
     * 2160 px at density 2.625 in portrait gives a width of about 411 dp, so the result is true.
     */
    override fun isSmartphoneUi(): Boolean {
        //Phone or small tablet
        val metrics: DisplayMetrics = resources.displayMetrics
        var height: Float
        height = metrics.heightPixels.toFloat()
        height = (height / metrics.density)

        var width: Float
        width = metrics.widthPixels.toFloat()
        width = (width / metrics.density)

        val orientation = resources.configuration.orientation
        val smallScreen: Boolean = when (orientation) {
            Configuration.ORIENTATION_PORTRAIT ->
                width <= 530

            Configuration.ORIENTATION_LANDSCAPE ->
                height <= 530

            else -> {
                height <= 530
            }
        }
        return smallScreen
    }

    /**
     * System back closes the strip first, then search; only then does the base class handle it,
     * while the article list and popups are not checked here.
     */
    override fun onBackPressed() {
        if (isThumbsOverlayShown()) {
            hideThumbsOverlay()
        } else if(isSearchOverlayShown()){
            hideSearchOverlay()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(instances: Bundle?) {
        super.onCreate(instances)

        // On every API level except Android 8.0 (O), screens passing the same 530 dp test as
        // isSmartphoneUi are locked to portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // Force portrait on phones and small tablets
            val metrics = resources.displayMetrics
            var height = metrics.heightPixels.toFloat()
            height /= metrics.density

            var width = metrics.widthPixels.toFloat()
            width /= metrics.density

            val orientation = resources.configuration.orientation
            val smallScreen: Boolean = when (orientation) {
                Configuration.ORIENTATION_PORTRAIT ->
                    width <= 530

                Configuration.ORIENTATION_LANDSCAPE ->
                    height <= 530

                else -> {
                    height <= 530
                }
            }
            if (smallScreen)
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Lets the window draw the status bar background and colours it like the top bar.
        val w = window
        if (w != null) {
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            w.statusBarColor = resources.getColor(R.color.pdf_reader_top_bar)
        }

        // Restores the top bar visibility saved in onSaveInstanceState, so a hidden header stays
        // hidden after recreation.
        if (instances != null) {
            val overlayVisibility = instances.getInt("stateOverlayVisibility")
            binding.pdfReaderTopBar.root.visibility = overlayVisibility
        }
    }

    /** The answer to the storage permission request of page sharing goes to its PermissionRequester. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result after the base class; the array is cast to the invariant type the
        // PermissionRequester method takes.
        PermissionRequester.getInstance().onRequestPermissionsResult(requestCode, permissions as Array<String>, grantResults)
    }

    /**
     * Both bottom buttons accept clicks only while the pager is idle, not while it is dragged or
     * settling.
     */
    override fun onPageScrollStateChanged(state: Int) {
        binding.pdfReaderArticlesButton.isClickable = state == ViewPager.SCROLL_STATE_IDLE
        binding.pdfReaderThumbsButton.isClickable = state == ViewPager.SCROLL_STATE_IDLE
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        //not used
    }

    override fun onPageSelected(position: Int) {
        //not used
    }

    /**
     * Failed loads change nothing. jsonArticles is filled first because article lookups on later
     * page selections depend on it. Bottom buttons are set here only for the first logical page,
     * which the first onPdfPageSelected call leaves alone.
     */
    override fun onPdfLoadingFinished(success: Boolean) {
        if (!success) return

        loadNoneEmptyArticles()
        setupThumbsList()
        setupSearchOverlay()
        setupArticlesList()

        if (currLogicalPageIdx != null && currLogicalPageIdx[0] == 0) {
            setupBottomButtons()
        }
    }

    /**
     * Taps on an article toggle the top bar instead of opening it; other media go to the base
     * class, and an empty list is reported as unhandled.
     */
    override fun onPdfMediaClick(items: List<PdfMediaItem>): Boolean {
        var handled = false
        if (items.isEmpty()) return false

        val firstClickedItem = items[0]
        if (firstClickedItem is PdfArticle) {
            handled = true
            toggleHeader()
        } else {
            handled = super.onPdfMediaClick(items)
        }
        return handled
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved as the raw visibility constant, which onCreate writes back unchanged.
        outState.putInt("stateOverlayVisibility", binding.pdfReaderTopBar.root.visibility)
    }

    /**
     * Runs on every start, so returning from the article view can jump to the page of the article
     * last opened there.
     */
    override fun onStart() {
        super.onStart()
        checkLastArticlePage()
    }

    /**
     * Synchronizes cloud bookmarks whenever the reader stops and posts the update event with the
     * activity, while the bookmark methods post the controller.
     */
    override fun onStop() {
        super.onStop()
        CloudBookmarksPolicy.get().synchronize()
        Events.post("evCloudBookmarksUpdated", this)
    }

    override fun refreshOverlayState() {
        // Redraws all thumbnails, then sets the bookmark button from the controller when the
        // current pages and the controller both exist.
        mThumbAdapter?.notifyDataSetChanged()
        if (currRawPageIdx != null && bookmarkController != null)
            binding.pdfReaderTopBar.pdfReaderButtonBookmark.isActivated =
                bookmarkController.isBookmarked(currRawPageIdx)
    }

    /**
     * The binding must exist before setContentView and before any listener or animator touches its
     * views; the pager gets this activity as page change listener, and the popups are set up last.
     */
    override fun setupLayoutOnCreate() {
        _binding = ActivityPdfReaderDkBinding.inflate(layoutInflater)
        setContentView(binding.root)
        mPager = binding.pdfViewPager
        mPager.addOnPageChangeListener(this)
        binding.pdfReaderTopBar.backButton.setOnClickListener(this)
        binding.pdfReaderTopBar.shareButton.setOnClickListener(this)
        binding.pdfReaderTopBar.searchButton.setOnClickListener(this)
        binding.pdfReaderTopBar.pdfReaderButtonBookmark.setOnClickListener(this)
        binding.pdfReaderCloseOverlay.setOnClickListener(this)
        val readerTopBarContainer = binding.pdfReaderTopBar.menuContainer
        readerTopBarContainer.visibility = if (isPdfPreviewMode()) View.GONE else View.VISIBLE

        initReaderAnimations()
        initDoublePagePopups()
    }

    override fun showOverlay(animate: Boolean) {
        toggleHeader()
    }

    /**
     * Builds a new helper on every call.
     */
    override fun getShareController(): PdfPageShareHelper {
        return PdfPageShareHelper(pdfTitle, this)
    }

    override fun notifyOverlayDataSetChanged() {
        //not used
    }

    //region Animations
    private val thumbsAnimationDuration: Long = 200L

    /**
     * A getter, so every animator that reads it gets its own LinearInterpolator.
     */
    private val thumbsInterpolator: LinearInterpolator
        get() = LinearInterpolator()

    /**
     * Read from resources on each access; it is the thumbs button's shifted translationX and the
     * value showThumbsOverlay compares against.
     */
    private val thumbsSlideDistance: Float
        get() = resources.getDimension(R.dimen.pdf_reader_fab_button_slide_distance)

    /**
     * Each animator is created on first use and shared between several sets below;
     * thumbsBtnSlideIn, for instance, runs in both showThumbsAnim and hideArticlesButtonAnim.
     */
    private val thumbsBtnSlideIn: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(binding.pdfReaderThumbsButton, "translationX", 0f, thumbsSlideDistance).applyBasicValues()
    }
    private val thumbsBtnSlideOut: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(binding.pdfReaderThumbsButton, "translationX", thumbsSlideDistance, 0f).applyBasicValues()
    }

    /**
     * Moves the strip container up from 500 px below its resting place; thumbsSlideOut moves it
     * back down.
     */
    private val thumbsSlideIn: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(binding.pdfReaderPagesBar.thumbsContainer, "translationY", 500f, 0f).applyBasicValues()
    }
    private val thumbsSlideOut: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(binding.pdfReaderPagesBar.thumbsContainer, "translationY", 0f, 500f).applyBasicValues()
    }
    private val thumbsListFadeIn: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(binding.pdfReaderPagesBar.root, "alpha", 0f, 1f).applyBasicValues().apply{
            addListener(PagesBarShowListener(this@DKPdfReaderActivity))
        }
    }
    private val thumbsListFadeOut: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(binding.pdfReaderPagesBar.root, "alpha", 1f, 0f).applyBasicValues().apply {
            addListener(PagesBarHideListener(this@DKPdfReaderActivity))
        }
    }

    /**
     * Gives an animator the shared 200 ms duration and a fresh linear interpolator and returns it
     * for chaining.
     */
    private fun ObjectAnimator.applyBasicValues() : ObjectAnimator {
        return apply {
            duration = thumbsAnimationDuration
            interpolator = thumbsInterpolator
        }
    }

    /**
     * Closing the strip: it fades and slides down while the articles button fades in and the
     * thumbs button slides back to 0.
     */
    private val hideThumbsAnim: AnimatorSet by lazy {
        AnimatorSet().apply {
            play(thumbsListFadeOut).with(thumbsSlideOut).with(articlesBtnFadeIn).with(thumbsBtnSlideOut)
        }
    }
    /**
     * Opening the strip: it fades and slides up while the articles button fades out and the thumbs
     * button slides to the slide distance.
     */
    private val showThumbsAnim: AnimatorSet by lazy {
        AnimatorSet().apply {
            play(thumbsListFadeIn).with(thumbsSlideIn).with(articlesBtnFadeOut).with(thumbsBtnSlideIn)
        }
    }


    private val articlesBtnFadeOut: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(binding.pdfReaderArticlesButton, "alpha", 1f, 0f).applyBasicValues().apply {
            addListener(ArticlesButtonHideListener(this@DKPdfReaderActivity))
        }
    }
    private val articlesBtnFadeIn: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(binding.pdfReaderArticlesButton, "alpha", 0f, 1f).applyBasicValues().apply {
            addListener(ArticlesButtonShowListener(this@DKPdfReaderActivity))
        }
    }

    private val hideArticlesButtonAnim: AnimatorSet by lazy {
        // Slide the thumbs button in while the articles button fades out
        AnimatorSet().apply {
            play(thumbsBtnSlideIn).with(articlesBtnFadeOut)
        }
    }
    private val showArticlesButtonAnim: AnimatorSet by lazy {
        // Slide the thumbs button out while the articles button fades in
        AnimatorSet().apply {
            play(thumbsBtnSlideOut).with(articlesBtnFadeIn)
        }
    }
    //endregion

    //region  Inner Classes
    class ArticlesAdapter(articlesList: List<PdfArticle>) : RecyclerView.Adapter<ArticlesAdapter.ArticleHolder>() {
        /**
         * Replaced wholesale by setArticles, which redraws the whole list.
         */
        private var articles: List<PdfArticle> = articlesList

        override fun getItemCount(): Int {
            return articles.size
        }

        /**
         * The teaser is the subtitle, or the collapsed body when the content has no subtitle; only
         * the last row hides its separator.
         */
        override fun onBindViewHolder(articleHolder: ArticleHolder, position: Int) {
            val article = articles[position]
            articleHolder.article = article
            articleHolder.titleView.text = article.content.optString("title", "")
            val body = UiUtils.collapseBlankLines(article.content.optString("body", ""))
            articleHolder.teaserView.text = article.content.optString("subtitle", body)
            if (articles.size == position+1) {
                articleHolder.separatorView.visibility = View.INVISIBLE
            } else {
                // recycled holders may still have the separator hidden
                articleHolder.separatorView.visibility = View.VISIBLE
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ArticleHolder {
            val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.pdf_reader_article_overview_rv_item, viewGroup, false)
            return ArticleHolder(v)
        }

        fun setArticles(articlesList: List<PdfArticle>) {
            articles = articlesList
            notifyDataSetChanged()
        }

        class ArticleHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Set on each bind; the click listener receives the holder itself.
             */
            lateinit var article: PdfArticle
            val titleView: TextView = view.findViewById<TextView>(R.id.pdr_reader_article_rv_title)
            val teaserView: TextView = view.findViewById<TextView>(R.id.pdr_reader_article_rv_teaser)
            val separatorView: View = view.findViewById<View>(R.id.pdr_reader_article_rv_separator)

            init {
                view.setOnClickListener(ArticleItemClickListener(this))
            }
        }
    }

    class ThumbsAdapter(activity: PdfReaderActivity) : PageThumbsAdapter(activity) {
        /**
         * Only swaps in ThumbHolder for the holders the base adapter creates.
         */
        override fun onCreateThumbHolder(v: View): PageThumbHolder {
            return ThumbHolder(v)
        }
    }

    class ThumbHolder(view: View) : PageThumbHolder(view) {
        /**
         * Page number 1 gets the first-page label instead of formatted numbers. Example: [1] gives
         * the label, [2, 3] the double-page format with 1 and 2.
         */
        override fun bind(p: PdfPage, mActivity: PdfReaderActivity) {
            super.bind(p, mActivity)
            val rawPages = p.pageNumbers
            if (rawPages != null) {
                if( rawPages[0] == 1) {
                    pageLabel.text = mActivity.getText(R.string.pdf_reader_thumbs_first_page_label)
                } else {
                    pageLabel.text = mActivity.formatThumbPageIdxText(rawPages)
                }
            }
        }
    }

    /**
     * Rows use SearchResultHolder; the provider is the server search or the PDF document, as
     * chosen in initTextSearch.
     */
    private class TextSearchResultsAdapter(context: PdfReaderActivity, searchProvider: SearchProvider) : TextSearch(context, searchProvider) {

        override fun onCreateResultHolder(v: View): TextSearch.ResultHolder {
            return SearchResultHolder(v)
        }

        private inner class SearchResultHolder(view: View) : TextSearch.ResultHolder(view) {
            override fun bind(searchResult: SearchResult?) {
                result = searchResult
                // Requested through the reader's tile manager with this holder passed along; a
                // null thumbnail sets a null bitmap on the image view.
                val thumbnail = PdfReaderActivity.get().tileManager.requestThumbnail(result.page.id, this)
                // Landscape pages use the wide image view and others the portrait one; the unused
                // view is GONE.
                if (result.page.isLandscape) {
                    landscapeThumb.visibility = View.VISIBLE
                    portraitThumb.visibility = View.GONE
                    landscapeThumb.setImageBitmap(thumbnail?.bitmap)
                } else {
                    landscapeThumb.visibility = View.GONE
                    portraitThumb.visibility = View.VISIBLE
                    portraitThumb.setImageBitmap(thumbnail?.bitmap)
                }

                pageNumberText.visibility = View.VISIBLE
                resultText.visibility = View.VISIBLE
                val rawPages = result.page.pageNumbers
                // Fallback label from the raw numbers, e.g. [4, 5] gives 4-5; used only when
                // pageLabel returns null.
                val pageNr = if (rawPages == null) "" else when (rawPages.size) {
                    1 -> "${rawPages[0]}"
                    2 -> "${rawPages[0]}-${rawPages[1]}"
                    else -> ""
                }
                pageNumberText.text = (activity as DKPdfReaderActivity).pageLabel(result.page) ?: pageNr
                resultText.text = result.text
            }
        }
    }

    class BookmarksManager(private val pdfActivity: PdfReaderActivity) : BookmarkController(pdfActivity) {
        /**
         * A page set counts as bookmarked when any of its pages is. Null or empty input gives
         * false, and so does any exception during the lookup, such as an index outside
         * allPdfRawPages.
         */
        override fun isBookmarked(rawPageIdxs: IntArray?): Boolean {
            try {
                if (rawPageIdxs == null || rawPageIdxs.isEmpty()) return false
                return (rawPageIdxs.indices).any { isPageBookmarked(pdfActivity.allPdfRawPages[rawPageIdxs[it]]) }
            } catch (t: Throwable) {
                return false
            }
        }
    }
    //endregion
}
