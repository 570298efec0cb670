package com.obnomex.epub.ui.reader

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.epub.model.Font
import app.epub.model.Theme
import app.epub.viewmodel.EpubViewModelFactory
import app.highlights.viewmodel.BookmarksViewModel
import app.highlights.viewmodel.HighlightsViewModel
import app.highlights.viewmodel.IndexViewModel
import app.highlights.viewmodel.ReaderSettingsViewModel
import app.highlights.viewmodel.SearchViewModel
import app.highlights.viewmodel.ThemeLoadTask
import app.highlights.viewmodel.ThemesViewModel
import app.reader.LoadState
import app.reader.PageInfo
import app.reader.PageInfo3
import app.reader.PageListener
import app.reader.PageListener3
import app.reader.PageRectListener
import app.reader.ReaderView
import app.reader.SearchResult
import app.reader.StateListener
import app.ui.font.FontListAdapter
import app.ui.theme.ThemeListAdapter
import app.ui.toc.TocDialogFragment
import com.google.android.material.slider.BaseOnSliderTouchListener
import com.google.android.material.slider.Slider
import com.obnomex.epub.ui.search.SearchFragment
import delius.klasing.android.R
import java.io.File
import kotlin.math.abs
import kotlin.math.max

/**
 * The EPUB reader screen. It creates the engine's [ReaderView] for the book of the launch extras
 * (EpubReaderBaseActivity), opens it at the start position (the extra, else the position saved when
 * the book was last left), and joins the engine to the reader's view models: the table of contents
 * (TocDialogFragment: chapters, notes, bookmarks), bookmarking the page, highlights and notes of a
 * selection, search in the book (SearchFragment) and the reader settings (themes, font, font size,
 * line height). The reading position is saved whenever the screen is left.
 */
abstract class EpubReaderActivity : EpubReaderBaseActivity(), PageListener3, PageListener, PageRectListener,
    StateListener {

    companion object {
        private const val TOC_TAG = "epubToc"
        private const val SEARCH_TAG = "epubSearch"
    }

    /** The owner the screen observes its view models with. */
    abstract val lifecycleOwner: LifecycleOwner

    /** The context the engine's view is made in. */
    abstract val readerContext: Context

    /** The factory of the reader's view models (with the injected repositories). */
    abstract fun getReaderHelper(): EpubViewModelFactory

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory = getReaderHelper()

    private val viewModels by lazy { ViewModelProvider(this) }

    /** Font, font size and line height of the pages. */
    val layoutViewModel: ReaderSettingsViewModel by lazy { viewModels[ReaderSettingsViewModel::class.java] }
    protected val bookmarksViewModel: BookmarksViewModel by lazy { viewModels[BookmarksViewModel::class.java] }
    protected val highlightsViewModel: HighlightsViewModel by lazy { viewModels[HighlightsViewModel::class.java] }
    protected val indexViewModel: IndexViewModel by lazy { viewModels[IndexViewModel::class.java] }
    protected val searchViewModel: SearchViewModel by lazy { viewModels[SearchViewModel::class.java] }
    protected val themesViewModel: ThemesViewModel by lazy { viewModels[ThemesViewModel::class.java] }

    /** The engine showing the book. */
    lateinit var loader: ReaderView
        private set

    /** The page label over the position slider, shown while it is dragged. */
    var seekBarLabelLayout: View? = null
        private set

    private lateinit var bridge: ReaderBridge
    private lateinit var positionSlider: Slider
    private val views = HashMap<Int, View>()
    private fun <T : View> view(id: Int): T {
        @Suppress("UNCHECKED_CAST")
        return views.getOrPut(id) { findViewById(id) } as T
    }

    private var tocPublished = false
    /** The selection the engine reported last (highlight / note bar), null when none. */
    private var selection: PageInfo? = null
    private var noteDialog: AlertDialog? = null
    private val fontsAdapter by lazy { FontListAdapter(layoutViewModel) }
    private val themesAdapter by lazy { ThemeListAdapter(themesViewModel) }

    /** The screen is made again (e.g. turned): it goes on where it was, not at the start position. */
    private var recreated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        recreated = savedInstanceState != null
        super.onCreate(savedInstanceState)
    }

    override fun setupContent() {
        val path = epubFilePath
        if (path.isNullOrEmpty() || !File(path).isFile) {
            Toast.makeText(this, R.string.epub_openFailed, Toast.LENGTH_LONG).show()
            finish()
            return
        }
        setContentView(R.layout.p4p_epub_activity_reader)
        val file = File(path)
        for (model in listOf(bookmarksViewModel, highlightsViewModel, indexViewModel)) model.save("kDocumentId", documentId.toLong())
        bridge = ReaderBridge(this, highlightsViewModel)
        loader = ReaderView(readerContext).apply {
            setBaseDirectory(file.parent ?: "")
            setBookId(documentId)
            setStartPosition(if (startPosition >= 0 && !recreated) startPosition else indexViewModel.getSavedProgress(documentId))
            setPageTurnMode(layoutConfig.pageTransition)
            setDoublePaged(!isPortrait() && layoutConfig.doublePagedForLandscape)
            setPageCollectionView(this@EpubReaderActivity)
            setPaginationListener(this@EpubReaderActivity)
            setContentProvider(this@EpubReaderActivity)
            setRenderer(this@EpubReaderActivity)
            setListener(bridge)
            setContentListener(bridge)
            // the background passes (page numbers of the book, chapter texts) run only with it;
            // flipping makes the pass that counts the book's pages run once a chapter is shown
            if (layoutConfig.isGlobalPagination) setTextSource(bridge)
            setFlipping(layoutConfig.isGlobalPagination)
        }
        view<FrameLayout>(R.id.epub_readerContainer).addView(loader,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        loader.setBookName(file.name)
        setupBars()
        setupSettings()
        observeViewModels()
        // the saved theme (or the first) is applied before the first page shows
        ThemeLoadTask(themesViewModel).run()
    }

    private fun setupBars() {
        seekBarLabelLayout = view(R.id.epub_seekBarLabelLayout)
        positionSlider = view(R.id.epub_positionSlider)
        positionSlider.addOnSliderTouchListener(touchListener(SliderTrackingListener(this)))
        positionSlider.addOnChangeListener { _, value, fromUser ->
            if (fromUser) view<TextView>(R.id.epub_seekBarLabel).text = pageLabel(value.toInt() + 1)
        }
        view<View>(R.id.epub_closeReaderButton).setOnClickListener { finish() }
        view<View>(R.id.epub_tocButton).setOnClickListener { toggleTocFragment() }
        view<View>(R.id.epub_searchButton).setOnClickListener { showSearch(!view<View>(R.id.epub_searchContainer).isShown) }
        view<View>(R.id.epub_settingsButton).setOnClickListener { showSettings(!view<View>(R.id.epub_settingsPanel).isShown) }
        view<View>(R.id.epub_bookmarkPageButton).setOnClickListener {
            bookmarksViewModel.toggleBookmark(bookmarksViewModel.isBookmarked().value == true)
        }
        view<View>(R.id.epub_highlightButton).setOnClickListener { saveSelection(null) }
        view<View>(R.id.epub_addNoteButton).setOnClickListener { showNotePopup(true) }
    }

    private fun setupSettings() {
        view<RecyclerView>(R.id.epub_themesList).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = themesAdapter
        }
        view<RecyclerView>(R.id.epub_fontsList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = fontsAdapter
        }
        view<View>(R.id.epub_fontSmaller).setOnClickListener { layoutViewModel.decreaseFont() }
        view<View>(R.id.epub_fontLarger).setOnClickListener { layoutViewModel.increaseFont() }
        view<View>(R.id.epub_lineHeightSmaller).setOnClickListener { layoutViewModel.decreaseLineHeight() }
        view<View>(R.id.epub_lineHeightLarger).setOnClickListener { layoutViewModel.increaseLineHeight() }
        val sources = layoutViewModel.getFontsRepository()
        view<Slider>(R.id.epub_fontSizeSlider).apply {
            configure(sources.getFontSizes())
            addOnSliderTouchListener(touchListener(PositionSeekListener(this@EpubReaderActivity)))
        }
        view<Slider>(R.id.epub_lineHeightSlider).apply {
            configure(sources.getSizeOptions())
            val listener = SliderChangeListener(this@EpubReaderActivity)
            addOnChangeListener { slider, value, fromUser -> listener.onValueChange(slider, value, fromUser) }
        }
    }

    private fun observeViewModels() {
        val owner = lifecycleOwner
        indexViewModel.getPagingEvents().observe(owner) { event ->
            event.take()?.let { loader.handleLink(it); closeToc() }
        }
        highlightsViewModel.getHighlightEvents().observe(owner) { event ->
            event.take()?.let { loader.gotoPageByHighlight(it); closeToc() }
        }
        bookmarksViewModel.getBookmarkEvent().observe(owner) { event ->
            event.take()?.let { loader.gotoPosition(it.pagePositionInBook); closeToc() }
        }
        bookmarksViewModel.isBookmarked().observe(owner) { bookmarked ->
            view<TextView>(R.id.epub_bookmarkPageButton).apply {
                isActivated = bookmarked == true
                setText(if (isActivated) R.string.epub_bookmarked else R.string.epub_bookmark)
            }
        }
        searchViewModel.getPhrase().observe(owner) { phrase ->
            loader.stopSearch()
            val searching = !phrase.isNullOrBlank() && loader.getPageCache() != null
            searchViewModel.setSearching(searching)
            if (searching) loader.searchKey(phrase)
        }
        searchViewModel.getResultEvents().observe(owner) { event ->
            event.take()?.let { loader.openSearchHit(it, loader.getStartOffset()); showSearch(false) }
        }
        themesViewModel.getThemes()?.observe(owner) { themesAdapter.submitList(it) }
        themesViewModel.getCurrentTheme()?.observe(owner) { applyTheme(it) }
        layoutViewModel.getFontList().observe(owner) { fontsAdapter.submitList(it) }
        layoutViewModel.getCurrentFont().observe(owner) { font ->
            loader.setFontName(cssFamily(font))
            fontsAdapter.notifyItemRangeChanged(0, fontsAdapter.itemCount, font.name)
        }
        layoutViewModel.getFontSize().observe(owner) { size ->
            loader.setFontSize(size)
            view<TextView>(R.id.epub_fontSizeText).text = size.toString()
            view<Slider>(R.id.epub_fontSizeSlider).setValueIn(size)
        }
        layoutViewModel.getLineHeight().observe(owner) { height ->
            loader.setLineHeight(height)
            view<TextView>(R.id.epub_lineHeightText).text = getString(R.string.epub_percent, height)
            view<Slider>(R.id.epub_lineHeightSlider).setValueIn(height)
        }
    }

    /** The layout the settings show goes to the page, where it differs (the engine ignores it while its paging pass runs). */
    internal fun applyLayout() {
        layoutViewModel.getCurrentFont().value?.let { if (cssFamily(it) != loader.getFontName()) loader.setFontName(cssFamily(it)) }
        layoutViewModel.getFontSize().value?.let { if (it != loader.getFontSize()) loader.setFontSize(it) }
        layoutViewModel.getLineHeight().value?.let { if (it != loader.getLineHeight()) loader.setLineHeight(it) }
    }

    /** Shows or closes the table of contents (its close button calls this too). */
    fun toggleTocFragment() {
        val toc = supportFragmentManager.findFragmentByTag(TOC_TAG) as? DialogFragment
        if (toc != null) toc.dismiss() else TocDialogFragment().show(supportFragmentManager, TOC_TAG)
    }

    private fun closeToc() {
        (supportFragmentManager.findFragmentByTag(TOC_TAG) as? DialogFragment)?.dismiss()
    }

    private fun showSearch(show: Boolean) {
        if (show) {
            showSettings(false)
            if (supportFragmentManager.findFragmentByTag(SEARCH_TAG) == null) {
                supportFragmentManager.beginTransaction().replace(R.id.epub_searchContainer, SearchFragment(), SEARCH_TAG).commitNow()
            }
        }
        view<View>(R.id.epub_searchContainer).visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showSettings(show: Boolean) {
        if (show) showSearch(false)
        view<View>(R.id.epub_settingsPanel).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Shows the note editor for the selection ([show]), or ends the note and the selection (when the
     * editor is closed, ReaderDismissListener).
     */
    fun showNotePopup(show: Boolean) {
        if (!show) {
            noteDialog = null
            selection = null
            view<View>(R.id.epub_selectionBar).visibility = View.GONE
            loader.clearSelection()
            return
        }
        val range = selection ?: return
        val input = layoutInflater.inflate(R.layout.p4p_epub_dialog_note, null) as EditText
        input.onFocusChangeListener = FocusChangeListener(this)
        noteDialog = AlertDialog.Builder(this)
            .setTitle(range.text)
            .setView(input)
            .setPositiveButton(R.string.epub_saveNote) { _, _ -> saveSelection(input.text.toString()) }
            .setNegativeButton(R.string.epub_cancel, null)
            .setOnDismissListener(ReaderDismissListener(this))
            .show()
    }

    /** Marks the selection as a highlight, with [note] when given; the engine hands it to the bridge to keep. */
    private fun saveSelection(note: String?) {
        val range = selection ?: return
        if (!note.isNullOrBlank()) {
            range.label = note
            range.hasBitmap = true
        }
        loader.markHighlight(range, range.text)
        selection = null
        view<View>(R.id.epub_selectionBar).visibility = View.GONE
    }

    /** The chrome follows the theme; the engine colours the page (and its text) by the background. */
    private fun applyTheme(theme: Theme) {
        loader.changeBackground(theme.backgroundColor)
        for (id in intArrayOf(R.id.epub_topBar, R.id.epub_bottomBar, R.id.epub_settingsPanel)) view<View>(id).setBackgroundColor(theme.backgroundColor)
        for (id in intArrayOf(R.id.epub_bookTitle, R.id.epub_pageLabel, R.id.epub_closeReaderButton, R.id.epub_tocButton,
                R.id.epub_searchButton, R.id.epub_settingsButton, R.id.epub_bookmarkPageButton, R.id.epub_fontSizeText,
                R.id.epub_lineHeightText)) view<TextView>(id).setTextColor(theme.textColor)
        themesAdapter.notifyItemRangeChanged(0, themesAdapter.itemCount, theme.id)
    }

    /** The engine's font family for a font of the list: the book's own fonts, or a generic family. */
    private fun cssFamily(font: Font): String = when (font.name) {
        "SERIF" -> "serif"
        "SANS_SERIF" -> "sans-serif"
        "MONOSPACE" -> "monospace"
        else -> ""
    }

    private fun pageLabel(page: Int): String {
        val pages = sliderPages()
        return getString(R.string.epub_pageOf, page.coerceIn(1, pages), pages)
    }

    /** Pages the slider counts: the book's pages as far as known (single pages), at least its chapters. */
    private fun sliderPages(): Int {
        val pages = max(loader.getPageTotal(), loader.getPageCount3())
        return max(1, if (loader.isDoublePageMode()) 2 * pages else pages)
    }

    /** The slider and labels follow the position shown. */
    internal fun showPosition() {
        if (loader.getPageCache() == null) return
        val position = loader.getCurrentPosition()
        val pages = sliderPages()
        positionSlider.valueTo = max(1, pages - 1).toFloat()
        val page = if (loader.getPageTotal() > 0) position.pageIndexInBook else position.chapterIndex
        positionSlider.value = (if (loader.isDoublePageMode()) 2 * page else page).coerceIn(0, pages - 1).toFloat()
        positionSlider.isEnabled = pages > 1
        view<TextView>(R.id.epub_pageLabel).text = pageLabel(positionSlider.value.toInt() + 1)
        view<TextView>(R.id.epub_bookTitle).text = position.chapterTitle ?: loader.getPageCache()?.title
    }

    /** The position shown, as a bookmark of this book would keep it. */
    private fun currentPage(): PageInfo3 = loader.getCurrentPosition().apply {
        documentId = this@EpubReaderActivity.documentId
        issueId = this@EpubReaderActivity.documentId
        filePath = epubFilePath
        title = chapterTitle ?: loader.getPageCache()?.title
        description = pageDescription
    }

    // ---- the engine's reports (PageListener3, StateListener)

    override fun onPageMoved(position: PageInfo3) {
        bookmarksViewModel.postCurrentPage(currentPage())
        showPosition()
    }

    override fun update(position: PageInfo3) = showPosition()

    override fun showChapter(chapterIndex: Int) = showPosition()

    /** A chapter starts loading (false) or is shown (true): the page it stands at is the current one. */
    override fun setActive(active: Boolean) {
        publishToc()
        bookmarksViewModel.postCurrentPage(currentPage())
        showPosition()
    }

    override fun onStateChanged(loadState: LoadState) {
        publishToc()
        view<View>(R.id.epub_loading).visibility = if (loadState == LoadState.LOADING) View.VISIBLE else View.GONE
        view<View>(R.id.epub_errorText).visibility = if (loadState == LoadState.BUSY) View.VISIBLE else View.GONE
    }

    /** Once the book is parsed, its table of contents goes to the TOC's index. */
    private fun publishToc() {
        if (tocPublished || loader.getPageCache() == null) return
        tocPublished = true
        indexViewModel.setNavPoints(loader.getPageInfo2())
    }

    // ---- search hits (PageListener)

    override fun onItemFound(result: SearchResult) = searchViewModel.addResult(result)

    /** One chapter is searched; the search goes on with the next. */
    override fun onFinished(result: SearchResult) {}

    /** The whole book is searched. */
    override fun apply(result: SearchResult) = searchViewModel.setSearching(false)

    // ---- the selection (PageRectListener)

    override fun onSelectionStart(pageInfo: PageInfo?, handleStart: Rect?, handleEnd: Rect?) {}

    override fun onSelectionChanged(pageInfo: PageInfo?, handleStart: Rect?, handleEnd: Rect?) {}

    override fun onSelectionEnd(pageInfo: PageInfo?, handleStart: Rect?, handleEnd: Rect?) {
        selection = pageInfo ?: return
        view<View>(R.id.epub_selectionBar).visibility = View.VISIBLE
    }

    override fun onSelectionCleared() {
        if (noteDialog != null) return
        selection = null
        view<View>(R.id.epub_selectionBar).visibility = View.GONE
    }

    /** Taps on the page show or hide the bars. */
    internal fun toggleBars() {
        val show = !view<View>(R.id.epub_topBar).isShown
        for (id in intArrayOf(R.id.epub_topBar, R.id.epub_bottomBar)) view<View>(id).visibility = if (show) View.VISIBLE else View.GONE
        if (!show) {
            showSearch(false)
            showSettings(false)
        }
    }

    /** Leaving the screen keeps the position for the next opening. */
    override fun onPause() {
        super.onPause()
        if (!::loader.isInitialized || loader.getPageCache() == null) return
        val p = loader.getCurrentPosition()
        if (p.numberOfChaptersInBook > 0) {
            indexViewModel.saveProgress(documentId, (p.chapterIndex + p.pagePositionInChapter) / p.numberOfChaptersInBook)
        }
    }

    override fun onDestroy() {
        if (::loader.isInitialized) loader.destroy()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        when {
            view<View>(R.id.epub_searchContainer).isShown -> showSearch(false)
            view<View>(R.id.epub_settingsPanel).isShown -> showSettings(false)
            else -> @Suppress("DEPRECATION") super.onBackPressed()
        }
    }
}

/** Two pages are shown side by side (the position slider counts single pages then). */
fun ReaderView.isDoublePageMode(): Boolean = isDoublePaged()

/** The book position (0 to 1) of a page of the book. */
fun ReaderView.positionForPage(page: Int): Double = getProgressRatio(page)

fun ReaderView.goToPosition(position: Double) = gotoPosition(position)

/** The font size slider was let go at [value]: the nearest size of the list applies. */
fun ReaderSettingsViewModel.applySliderValue(value: Int) {
    getFontsRepository().getFontSizes().minByOrNull { abs(it - value) }?.let { setFontSize(it) }
}

/** The slider runs over [steps] (evenly spaced values). */
private fun Slider.configure(steps: List<Int>) {
    if (steps.size < 2) return
    valueFrom = steps.first().toFloat()
    valueTo = steps.last().toFloat()
    stepSize = (steps[1] - steps[0]).toFloat()
    value = valueFrom
}

private fun Slider.setValueIn(v: Int) {
    if (v >= valueFrom && v <= valueTo) value = v.toFloat()
}

/** The listeners of this package take any slider; Slider takes its own listener type. */
private fun touchListener(listener: BaseOnSliderTouchListener<Slider>) = object : Slider.OnSliderTouchListener {
    override fun onStartTrackingTouch(slider: Slider) = listener.onStartTrackingTouch(slider)
    override fun onStopTrackingTouch(slider: Slider) = listener.onStopTrackingTouch(slider)
}
