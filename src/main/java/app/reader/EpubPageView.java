package app.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The EPUB reading engine: a view that opens a book (EpubParser, served to its WebViews by the
 * local server PageHandle), shows one chapter at a time in a WebView laid out in pages by the page
 * script (PageScript), turns pages (tap zones, swipe, curl with PageFlipView), draws highlights and
 * selection over the page (CaretView), searches the book, reads it aloud (SpeechPlayer) and plays
 * its media overlays (MediaParallelController). The host drives it through ReaderView and hears
 * from it through the listeners set there.
 *
 * Page geometry: the page script lays a chapter out in columns one page wide; positions coming from
 * the script are CSS pixels of the whole chapter, which toDisplayPx/toPageX turn into pixels of
 * this view. getScale() is the page width and pageFactor the page height in CSS pixels.
 *
 * Several members carry the names their callers use for them, which do not say what they are:
 * isLeftPageShown() is "the book reads right to left", hasRightPageShown() "the book is written
 * vertically", isFinished() "two pages are shown side by side"; fixedLayout is "a background pass
 * over the whole book runs" (EpubParser.fixedLayout is the book's pre-paginated layout);
 * stopSelection()/cancelSelection() complete a forward/backward curl turn; simulateTap is a finger
 * move; lastTouchX/lastOffset are the hit tolerances of carets.
 */
public class EpubPageView extends FrameLayout implements Finishable, Paginator, PageSource, Listener {
    static final String TAG = "EpubEngine";

    // ---- views
    PageWebViewClient pageClient;
    /** Holds the page views; tap zones are measured on it (leftShadow is the same view). */
    ViewGroup pageContainer2;
    View leftShadow;
    /** The page colour behind the chapter. */
    View backPageView;
    /** The chapter shown. */
    ReaderWebView webView;
    /** Lays chapters out in the background to count their pages (startPaging). */
    ReaderWebView initWebView;
    /** Extracts the text of chapters in the background (startScan). */
    ReaderWebView scanView;
    /** Searches chapters in the background (searchKey). */
    ReaderWebView jsWebView;
    /** Overlay over the page: highlights, carets, touches. */
    CaretView leftShadowView;
    /** The curl view (curl mode only, else null). */
    PageFlipView backgroundView;
    /** Touch layer over the curl view; brought to front with it. */
    View bottomContainer;

    // ---- listeners of the host
    ContentListener pageLoader;
    PageRectListener pageLoader2;
    PageRenderer bridge;
    PageListener paginationListener;
    PageListener3 pageCollectionView;
    StateListener navigator;
    ReaderController textSource;
    ResourceResolver resourceResolver;

    // ---- book
    EpubParser epubParser;
    PageHandle server;
    String baseDirectory = "";
    String bookName = "";
    int bookId;
    String bookKey;
    /** Book position (0..1) to open at. */
    double startPosition;
    /** The position shown; it is what pageCollectionView.onPageMoved receives. */
    PageInfo3 pageInfo = new PageInfo3();
    /** Page counts of the chapters (from the background paging; 0 = not known yet). */
    int[] chapterPages = new int[0];

    // ---- chapter and page
    int currentPage2;
    /** Pages of the chapter shown; pageTotal: pages of the whole book as far as known. */
    int totalPages = 1;
    int pageTotal;
    /** Page to show once the chapter is paged: -1 the last page, otherwise an index. */
    int pendingPage;
    double pendingRatio = -1;
    String pendingFragment;
    /** Highlight (or search hit) to show once the chapter is paged (ReloadTask). */
    PageInfo flipper;
    int chapterIndex;
    int prefetchIndex = -1;

    // ---- paging and text scan of the whole book
    List<Integer> emptyPages = new ArrayList<>();
    int pageSwitchCount;
    int scanCount;
    /** Retries of the paging pass (ChapterLoopTask). */
    int scanHeight;
    /** Checks and rescans of the text scan (ScanCheckTask): checks done, allowed, rescans, allowed. */
    int pageLimit, hasDocument = 20, lastDirection, rescanLimit = 2;
    /** Pause between scan checks, ms. */
    int lastScrollTime = 500;
    Timer pagingTimer;
    long scanStarted;
    Timer scanTimer;
    Runnable pendingRunnable;
    Runnable pendingRunnable2;
    boolean pendingFinish;
    boolean fixedLayout;
    boolean isLoadingPending;
    boolean isDrawing;
    boolean isFastScroll;
    boolean hasTouched;

    // ---- state flags
    boolean initialized;
    boolean isDestroyed;
    boolean isLoadingChapter;
    boolean isPageChanging;
    boolean isSearchPending;
    boolean searchPending;
    boolean isFinalizing;
    boolean isSpreadMode;
    boolean isSelecting;
    boolean isSelectionDetected;
    boolean isGestureEnabled;
    boolean isDragging;
    boolean isBusy;
    boolean isDeferred;
    boolean isAnimating;
    boolean isInitialized;
    boolean isViewVisible;
    boolean isPageVisible;
    boolean isVideoLoading;
    boolean isWaitingTts;
    boolean isHistoryEnabled;
    boolean isSwipeEnabled = true;
    boolean isVerticalScroll;
    /** Full screen (setPageFlag): taps at the left and right edge turn pages. */
    boolean isFullScreen;
    /** Touches pass the overlay by (CaretView); fullscreen2 is only recorded (setFullscreen2). */
    boolean fullscreen, fullscreen2;
    boolean allPagesLoaded;
    boolean allowScripts = true;
    boolean hasNextSpread;
    boolean hasPendingMove = true;
    boolean isFirstLoad = true;
    boolean scrollDisabled;
    boolean horizontalLayout;
    boolean scrollPending;
    boolean doublePaged;
    boolean isReadyForResize = true;
    boolean coverPage;
    boolean searchActive;
    boolean visibleFlag = true;
    LoadState displayState = LoadState.NORMAL;
    int lastAction;

    // ---- appearance
    String fontName = "";
    int fontSize;
    int fontWeight;
    /** Line height in percent of the font size (0: the book's own). */
    int lineHeight;
    int bookHeight;
    double scale = 1;
    double zoom = 1;
    double pagingOffset;
    int backgroundColor = Color.WHITE;
    int highlightColor = 0xFF2060C0;
    int selectionColor = 0x552060C0;
    PageTurnMode pageTurnMode = PageTurnMode.Slide;
    /** Page margin as a fraction of the width (CaretView: horizontalMargin*0.1 of the width). */
    double horizontalMargin = 0.4;
    double verticalMargin = 0.1;
    double centerRatio;
    double pageFactor = 1;
    double maxScroll;
    int frameCount;
    int cursorPx = 30;
    /** Hit tolerances of carets made by CaretView. */
    double lastTouchX = 6, lastOffset = 3;
    Settings settings;

    // ---- highlights, selection, search
    HighlightRectList chapterCollection;
    HighlightRectList highlightGroup;
    ArrayList<RangeState> chapterList = new ArrayList<>();
    PageInfo currentHighlight;
    int selectionIndex;
    int marginPx;
    int caretStartX, caretStartY;
    String pendingUpdate = "";
    String lastContent = "";
    String lastSelection = "";
    String searchKey = "";
    int searchChapter;
    int matchCounter;
    int lastPosition;
    PageInfo ttsHighlight;
    PageInfo searchHighlight;

    // ---- speech and media overlays
    SpeechPlayer animator;
    MediaParallelController mediaController;
    boolean speechContinues;
    boolean mediaContinues;

    // ---- curl
    BitmapCache pageCache = new BitmapCache();
    PageCountProvider pageCountProvider;

    // ---- timing
    Handler bridgeHandler;
    Handler uiHandler;
    Handler postHandler;
    Timer idleTimer;
    Timer autoTimer;
    int baseDelay = 50;
    int pageAnimDelay = 150;
    int pageIndexOffset = 100;
    long lastScrollStamp;
    int downX, downY;
    Runnable longPress;
    long downTime;
    int savedOrientation = Integer.MIN_VALUE;
    HandlerThread loaderThread;

    /** Options of the local server's resource filter (ResourceFilter); none are set by default. */
    static class Settings {
        boolean stripStylesheets;
    }

    public EpubPageView(Context context) {
        super(context);
        this.bridgeHandler = new PageHandler(this);
        this.uiHandler = new MainHandler(this);
        this.postHandler = new MessageHandler(this);
        this.chapterCollection = new HighlightRectList(this);
        this.highlightGroup = new HighlightRectList(this);
        this.pendingRunnable = new ScanCheckTask(this);
        this.pendingRunnable2 = new LoadUrlTask(this);
        FrameLayout container = new FrameLayout(context);
        this.pageContainer2 = container;
        this.leftShadow = container;
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.backPageView = new View(context);
        this.backPageView.setBackgroundColor(this.backgroundColor);
        container.addView(this.backPageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.webView = newWebView(context);
        this.pageClient = new PageWebViewClient(this);
        this.webView.setWebViewClient(this.pageClient);
        this.webView.setWebChromeClient(new SelectionChromeClient(this));
        this.webView.setOnLongClickListener(new LongClickGuard(this));
        container.addView(this.webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.leftShadowView = new CaretView(context);
        this.leftShadowView.reader = this;
        this.leftShadowView.host = this;
        container.addView(this.leftShadowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ReaderTouchView touchView = new ReaderTouchView(context);
        touchView.reader = this;
        touchView.setVisibility(GONE);
        this.bottomContainer = touchView;
        container.addView(touchView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // background views: laid out like the page, never shown
        this.initWebView = newWebView(context);
        this.initWebView.setWebViewClient(new ReaderWebClient(this));
        this.scanView = newWebView(context);
        this.scanView.setWebViewClient(new ReaderPageClient(this));
        this.jsWebView = newWebView(context);
        this.jsWebView.setWebViewClient(new ReaderLinkClient(this));
        for (ReaderWebView v : new ReaderWebView[]{this.initWebView, this.scanView, this.jsWebView}) {
            v.setVisibility(INVISIBLE);
            container.addView(v, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        this.isViewVisible = true;
    }

    private ReaderWebView newWebView(Context context) {
        ReaderWebView v = new ReaderWebView(context);
        v.reader = this;
        v.chapterIndex = -1;
        WebSettings s = v.getSettings();
        s.setJavaScriptEnabled(true);
        s.setAllowFileAccess(true);
        s.setUseWideViewPort(false);
        s.setLoadWithOverviewMode(false);
        s.setSupportZoom(false);
        s.setBuiltInZoomControls(false);
        s.setMediaPlaybackRequiresUserGesture(false);
        s.setTextZoom(100);
        v.setHorizontalScrollBarEnabled(false);
        v.setVerticalScrollBarEnabled(false);
        v.setBackgroundColor(Color.TRANSPARENT);
        return v;
    }

    // =====================================================================================
    // Opening the book

    /** The folder holding the book's .epub file (or a folder named after the book holding it). */
    public void setBaseDirectory(String baseDirectory) {
        this.baseDirectory = baseDirectory;
    }

    /** The file name of the book, e.g. "book.epub"; the book opens once the view has a size. */
    public void setBookName(String fileName) {
        this.bookName = fileName;
        startIfReady();
    }

    /** The host's id of the book; text and position reports carry it. */
    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    /** Where to open the book: a position in the book from 0 to 1 (PageInfo3.pagePositionInBook). */
    public void setStartPosition(double position) {
        this.startPosition = position;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;
        if (this.initialized && (w != oldw || h != oldh) && this.isReadyForResize) {
            this.bridgeHandler.post(new ReaderLayoutTask(this));
        } else {
            startIfReady();
        }
    }

    private void startIfReady() {
        if (this.epubParser == null && !this.isLoadingChapter && this.bookName.length() > 0 && !this.isDestroyed && getWidth() > 0) {
            this.isLoadingChapter = true;
            this.bridgeHandler.post(new StartupRunnable(this));
        }
    }

    /**
     * Starts the server and parses the book on a loader thread, then shows the start position.
     * StartupRunnable calls it once the view has a size.
     */
    static void loadEpub(EpubPageView v) throws IOException {
        v.setViewState(LoadState.LOADING);
        File file = v.bookFile();
        if (v.server == null) {
            try {
                v.server = new PageHandle(PortHolder.getPort());
            } catch (IOException e) {
                v.server = new PageHandle(0);
            }
            v.server.filter = new ResourceFilter(v);
            v.server.resolver = v.resourceResolver;
        }
        EpubParser parser = new EpubParser(v.getContext(), false);
        parser.baseDirectory = v.baseDirectory;
        parser.fileName = v.bookName;
        v.server.addBook(stripExtension(v.bookName), file);
        if (v.loaderThread != null) v.loaderThread.quitSafely();
        v.loaderThread = new HandlerThread("epub-loader");
        v.loaderThread.start();
        Handler loader = new Handler(v.loaderThread.getLooper());
        Handler main = new Handler(Looper.getMainLooper());
        int port = v.server.getPort();
        loader.post(() -> {
            try {
                parser.parseBook(port);
                // ReaderLoadTask (the TOC) was posted to this thread; continue after it
                loader.post(() -> main.post(() -> v.onBookParsed(parser)));
            } catch (Throwable t) {
                main.post(() -> v.onBookFailed(t));
            }
        });
    }

    File bookFile() {
        String name = stripExtension(this.bookName);
        File inFolder = new File(new File(this.baseDirectory, name), this.bookName);
        return inFolder.exists() ? inFolder : new File(this.baseDirectory, this.bookName);
    }

    static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    void onBookFailed(Throwable t) {
        logDebug("the book cannot be opened: " + t);
        clearSelectionFlag(this);
        this.isLoadingChapter = false;
        setViewState(LoadState.BUSY);
    }

    void onBookParsed(EpubParser parser) {
        if (this.isDestroyed) return;
        this.epubParser = parser;
        this.chapterPages = new int[parser.spine.size()];
        this.pageInfo.numberOfChaptersInBook = parser.spine.size();
        this.pageInfo.bookCode = this.bookId;
        this.pageCountProvider = new PageCountProvider(this, null);
        new Handler().post(new DeferredInitTask(this));
        this.initialized = true;
        this.isLoadingChapter = false;
        if (parser.spine.isEmpty()) {
            onBookFailed(new ReaderException("the book has no chapters"));
            return;
        }
        gotoPosition(this.startPosition);
    }

    /** True while no chapter can be shown; throws when the parser found none. */
    boolean hasNoChapters() throws ReaderException {
        if (this.epubParser != null && this.epubParser.spine.isEmpty()) throw new ReaderException("no chapters in " + this.bookName);
        return this.epubParser == null;
    }

    // =====================================================================================
    // Chapters

    public int getCurrentChapter() {
        return this.webView.chapterIndex < 0 ? 0 : this.webView.chapterIndex;
    }

    /** The spine item of a chapter (its url is what the background views load). */
    ReaderSettings getPage(int chapter) {
        return this.epubParser.spine.get(chapter);
    }

    int chapterCount() {
        return this.epubParser == null ? 0 : this.epubParser.spine.size();
    }

    /** Loads a chapter into the page view; the page to show is in pendingPage/pendingRatio/pendingFragment. */
    static void loadChapterNow(EpubPageView v, int index) {
        if (v.epubParser == null || index < 0 || index >= v.chapterCount()) return;
        v.logDebug("load chapter " + index);
        v.isLoadingChapter = true;
        v.isPageChanging = true;
        v.setViewState(LoadState.LOADING);
        if (v.pageCollectionView != null) new Handler().post(new DisableTask(v));
        stopMediaAndSpeechOfPage(v);
        v.chapterCollection.rects.clear();
        v.chapterList.clear();
        v.pageCache.recycleAll();
        v.webView.setVisibility(INVISIBLE);
        v.isViewVisible = false;
        v.webView.chapterIndex = index;
        v.webView.scanned = false;
        v.webView.loaded = false;
        v.pageInfo.chapterIndex = index;
        v.pageInfo.chapterTitle = v.epubParser.getSpineTitle(index);
        v.webView.loadUrl(v.getPage(index).url);
        // should the chapter's paging signal get lost, the script is run again (onHandlerMessage)
        v.bridgeHandler.postDelayed(new RefreshTask2(v), 3000);
    }

    private static void stopMediaAndSpeechOfPage(EpubPageView v) {
        if (v.webView.loaded) new Handler().post(new StopPageTask(v, v.webView));
    }

    public void loadNextChapter() {
        int next = getCurrentChapter() + 1;
        if (next < chapterCount()) {
            this.pendingPage = 0;
            this.pendingRatio = -1;
            new Handler().post(new ChapterLoadTask2(this, next));
        }
    }

    void loadPreviousChapter() {
        int prev = getCurrentChapter() - 1;
        if (prev >= 0) {
            this.pendingPage = -1;
            this.pendingRatio = -1;
            this.isSpreadMode = true;
            new Handler().post(new ChapterRequestTask(this, prev));
        }
    }

    /** The paging pass ends (ChapterLoopTask): a chapter still loading into the paging view is dropped. */
    void cancelChapterLoad() {
        this.initWebView.stopLoading();
        this.isLoadingPending = false;
    }

    // ---- the page view's signals

    /** onPageFinished of the page view: the page script goes in and lays the chapter out. */
    static void applyInitScript(EpubPageView v, ReaderWebView view) {
        view.evaluateJavascript(PageScript.SOURCE, null);
        view.evaluateJavascript(v.initPageCall(), null);
    }

    String initPageCall() {
        double density = getResources().getDisplayMetrics().density;
        int w = Math.max(1, (int) (this.pageContainer2.getWidth() / density));
        int h = Math.max(1, (int) (this.pageContainer2.getHeight() / density));
        this.pageFactor = h;
        this.frameCount = 4 * marginCss(w);
        return String.format(Locale.US, "initPage(%d,%d,%d,%d,%s,%d,%s,%s,%d,%d)", w, h, marginCss(w), this.fontSize,
                jsString(this.fontName), this.fontWeight, jsString(cssColor(this.backgroundColor)), jsString(textColorFor(this.backgroundColor)),
                isFinished() ? 2 : 1, this.lineHeight);
    }

    private int marginCss(int w) {
        return (int) (w * this.horizontalMargin * 0.1);
    }

    static String jsString(String s) {
        if (s == null) return "''";
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    static String cssColor(int color) {
        return String.format(Locale.US, "#%06X", 0xFFFFFF & color);
    }

    // dark text on light pages, light text on dark ones
    static String textColorFor(int background) {
        int luma = (Color.red(background) * 299 + Color.green(background) * 587 + Color.blue(background) * 114) / 1000;
        return luma < 100 ? "#E0E0E0" : "";
    }

    /** After the init script: the view counts as loaded; it is scanned (selection events count) a little later. */
    static void postProcessPage(EpubPageView v, ReaderWebView view) {
        view.loaded = true;
        new Handler().post(new ResumeTimersTask(v, view));
        new Handler().post(new WebViewDelayTask(v, view, 200));
    }

    /** "systemevent:pagingEnd?pages=N" of the page view: the chapter is paged; show the wanted page. */
    void onChapterPaged(ReaderWebView view, String url) {
        int pages = Math.max(1, parseQueryInt(url, "pages", 1));
        this.totalPages = pages;
        int chapter = view.chapterIndex;
        if (chapter >= 0 && chapter < this.chapterPages.length) this.chapterPages[chapter] = pages;
        recalculateTotalHeight();
        this.pageInfo.numberOfPagesInChapter = pages;
        int page = this.pendingPage;
        if (page < 0) page = pages - 1;
        // a hair over, so that a ratio made from a page (page / pages) brings back that page
        if (this.pendingRatio >= 0) page = (int) Math.floor(this.pendingRatio * pages + 1e-9);
        this.currentPage2 = Math.max(0, Math.min(pages - 1, page));
        this.pendingPage = 0;
        this.pendingRatio = -1;
        this.isLoadingChapter = false;
        this.maxScroll = view.getWidth() * (double) (pages - 1);
        if (this.pendingFragment != null && this.pendingFragment.length() > 0) {
            view.evaluateJavascript("getPageOfElement(" + jsString(this.pendingFragment) + ")", new PageIndexCallback(this));
            this.pendingFragment = null;
        }
        if (this.flipper != null) new Handler().post(new ReloadTask(this));
        if (this.searchHighlight != null && this.searchHighlight.rightMargin == chapter) new Handler().postDelayed(new ReaderRefreshTask(this), 300);
        // while the page is still covered, scroll through the chapter once so all its pages are drawn
        new Handler().post(new ProgressTask(this));
        if (this.textSource != null && chapter >= 0 && getPage(chapter).loadState != 2) {
            view.evaluateJavascript("getBodyText()", new BodyTextCallback(this, view, view));
        }
        new Handler().post(new ScrollTask(this));
        new Handler().post(new UpdateRunnable(this));
        new Handler().post(new RepeatTask(this));
        if (this.isWaitingTts && this.ttsHighlight != null) new ReaderHandler2(this).sendEmptyMessage(0);
        if (this.speechContinues) {
            this.speechContinues = false;
            new Handler().postDelayed(this::playSpeech, 300);
        }
        if (this.mediaContinues) {
            this.mediaContinues = false;
            new Handler().postDelayed(this::playMediaOverlay, 300);
        }
    }

    static int parseQueryInt(String url, String key, int fallback) {
        String v = queryValue(url, key);
        if (v == null) return fallback;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String queryValue(String url, String key) {
        int q = url.indexOf('?');
        if (q < 0) return null;
        for (String part : url.substring(q + 1).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).equals(key)) {
                try {
                    return URLDecoder.decode(part.substring(eq + 1), "UTF-8");
                } catch (Exception e) {
                    return part.substring(eq + 1);
                }
            }
        }
        return null;
    }

    /** Shows the laid-out page: scrolls to it and reports the position (ScrollStepTask). */
    void doScroll() {
        this.webView.evaluateJavascript("gotoPage(" + this.currentPage2 + ")", null);
    }

    /** The page's highlights are requested from the host (bridge); FinalizeTask or the last HighlightCallback ends the load. */
    static void finalizePage(EpubPageView v) {
        v.chapterCollection.rects.clear();
        v.selectionIndex = 0;
        ItemList list = v.bridge == null ? null : v.bridge.getPage(v.getCurrentChapter());
        v.marginPx = list == null ? 0 : list.size();
        for (int i = 0; i < v.marginPx; i++) {
            PageInfo h = list.getItem(i);
            v.webView.evaluateJavascript(rangeCall("getRects", h), new HighlightCallback(v, v, h));
        }
        // left-to-right books finish now (highlights are drawn as they come), right-to-left ones
        // with their last highlight (HighlightCallback)
        new Handler().post(new FinalizeTask(v));
        if (v.marginPx == 0 && v.isLeftPageShown()) v.finishPageLoad();
    }

    static String rangeCall(String function, PageInfo h) {
        return String.format(Locale.US, "%s(%d,%d,%d,%d)", function, h.chapterIndex, h.startOffset, h.startIndex, h.endOffset);
    }

    static void dumpHighlights(EpubPageView v) {
        for (int i = 0; i < v.chapterCollection.size(); i++) v.logDebug("highlight rect " + v.chapterCollection.get(i));
    }

    /** The page is ready: cover off, state normal, host told the reader is active. */
    void finishPageLoad() {
        new Handler().post(new ConditionalRunnable(this));
        new Handler().post(new ResetRunnable(this));
        if (this.pageCollectionView != null) new Handler().post(new EnableTask(this));
        refreshViews();
    }

    void hideCover() {
        if (this.webView.loaded) this.webView.evaluateJavascript("gotoPage(" + this.currentPage2 + ")", null);
        this.webView.setVisibility(VISIBLE);
        this.isViewVisible = true;
        this.leftShadowView.invalidate();
    }

    static void clearSelectionFlag(EpubPageView v) {
        v.isSelectionDetected = false;
        v.isGestureEnabled = false;
    }

    static void showWebView2(EpubPageView v, ReaderWebView view) {
        view.setVisibility(VISIBLE);
        v.isViewVisible = true;
    }

    void finishPageTurn() {
        this.isPageVisible = false;
        this.isInitialized = false;
        this.webView.setTranslationX(0);
    }

    /** Links inside the page go through followLink (PageWebViewClient). */
    void buildPageLinks() {
        logDebug("page links of chapter " + getCurrentChapter() + " are followed through the page script");
    }

    // =====================================================================================
    // Pages

    /** Shows page i of the chapter; before the first or after the last page it goes to the neighbouring chapter. */
    void goToPage(int i) {
        if (this.epubParser == null) return;
        if (i < 0) {
            loadPreviousChapter();
            return;
        }
        if (i >= this.totalPages) {
            loadNextChapter();
            return;
        }
        this.currentPage2 = i;
        if (this.pendingRatio >= 0) keepPlace(); // a new layout to come keeps this page
        this.webView.evaluateJavascript("gotoPage(" + i + ")", null);
        new Handler().postDelayed(new WebViewRefresh(this, this.webView), 50);
        reportPage();
        updateCurlPages();
    }

    // the position shown, then the page facts from the script (ContentReadTask)
    void reportPage() {
        PageInfo3 p = this.pageInfo;
        int chapter = getCurrentChapter();
        p.chapterIndex = chapter;
        p.pageIndex = this.currentPage2;
        p.numberOfPagesInChapter = this.totalPages;
        p.numberOfChaptersInBook = chapterCount();
        p.chapterTitle = this.epubParser == null ? null : this.epubParser.getSpineTitle(chapter);
        p.pagePositionInChapter = this.totalPages <= 0 ? 0 : (double) this.currentPage2 / this.totalPages;
        p.pagePositionInBook = chapterCount() == 0 ? 0 : (chapter + p.pagePositionInChapter) / chapterCount();
        p.position = p.pagePositionInBook;
        p.pageIndexInBook = chapterStartOffset(chapter) + this.currentPage2;
        p.numberOfPagesInBook = this.pageTotal;
        p.bookCode = this.bookId;
        p.highlightsInPage = this.bridge == null ? null : this.bridge.getPage(chapter);
        this.caretStartX = 0;
        this.caretStartY = 0;
        new Handler().post(new ContentReadTask(this.pageClient));
    }

    /** Spread mode found the chapter shown from its start: go to its last page. */
    static void findBridge(EpubPageView v) {
        v.goToPage(v.totalPages - 1);
    }

    public void gotoNextPage() {
        if (this.isLoadingChapter) return;
        turn(true);
    }

    public void gotoPreviousPage() {
        if (this.isLoadingChapter) return;
        turn(false);
    }

    // next or previous page with the turn style chosen
    void turn(boolean forward) {
        if (!canChangePage(forward)) return;
        boolean inChapter = forward ? this.currentPage2 < this.totalPages - 1 : this.currentPage2 > 0;
        if (this.pageTurnMode == PageTurnMode.Slide && inChapter) {
            this.isPageVisible = true;
            this.isInitialized = true;
            float out = forward ? -getWidth() : getWidth();
            this.webView.animate().translationX(out * 0.25f).alpha(0.3f).setDuration(this.pageAnimDelay / 2).withEndAction(() -> {
                goToPage(this.currentPage2 + (forward ? 1 : -1));
                this.webView.setTranslationX(-out * 0.25f);
                this.webView.animate().translationX(0).alpha(1f).setDuration(this.pageAnimDelay / 2).withEndAction(new ReloadTask2(this)).start();
            }).start();
            return;
        }
        goToPage(this.currentPage2 + (forward ? 1 : -1));
    }

    /** Page to the left: the previous page, or the next one in a right-to-left book. */
    void gotoLeftPage2() {
        if (isLeftPageShown()) gotoNextPage();
        else gotoPreviousPage();
    }

    void gotoRightPage2() {
        if (isLeftPageShown()) gotoPreviousPage();
        else gotoNextPage();
    }

    void curlToLeft2() {
        if (this.pageTurnMode == PageTurnMode.Curl && this.backgroundView != null) curl(isLeftPageShown());
        else gotoLeftPage2();
    }

    void curlToRight2() {
        if (this.pageTurnMode == PageTurnMode.Curl && this.backgroundView != null) curl(!isLeftPageShown());
        else gotoRightPage2();
    }

    /** A tap on the left half of the curl view (ReaderTouchView). */
    public void turnLeft() {
        new Handler().post(new CurlLeftTask(this));
    }

    public void turnRight() {
        new Handler().post(new CurlRightTask(this));
    }

    /** Can the reader go one page forward (true) or back (false), within or across chapters? */
    boolean canChangePage(boolean forward) {
        if (this.epubParser == null || this.isLoadingChapter) return false;
        if (forward) return this.currentPage2 < this.totalPages - 1 || getCurrentChapter() < chapterCount() - 1;
        return this.currentPage2 > 0 || getCurrentChapter() > 0;
    }

    boolean isAtStart() {
        return this.currentPage2 == 0 && getCurrentChapter() == 0;
    }

    boolean isLastPage() {
        return this.currentPage2 >= this.totalPages - 1 && getCurrentChapter() >= chapterCount() - 1;
    }

    public boolean canScrollPage() {
        return !this.isPageChanging && !this.isLoadingChapter && this.epubParser != null;
    }

    /** Goes to a position of the book, 0 (start) to 1 (end). */
    public void gotoPosition(double position) {
        int n = chapterCount();
        if (n == 0) return;
        // a hair over, so that a position the reader wrote ((chapter + page / pages) / chapters),
        // which floating point may leave a hair short, brings back its chapter and page
        double p = Math.max(0, Math.min(0.999999, position)) * n + 1e-9;
        int chapter = (int) Math.floor(p);
        this.pendingRatio = p - chapter;
        loadChapterNow(this, chapter);
    }

    /** Goes to a chapter (spine index), at its first page. */
    public void gotoChapter(int chapter) {
        this.pendingPage = 0;
        this.pendingRatio = -1;
        loadChapterNow(this, chapter);
    }

    /** A table-of-contents entry: its chapter, at the element its fragment names. */
    public void handleLink(PageInfo2 link) {
        if (link == null) return;
        this.pendingPage = 0;
        this.pendingFragment = link.fragment;
        if (link.spineIndex == getCurrentChapter() && !this.isLoadingChapter && this.webView.loaded) {
            if (link.fragment != null && link.fragment.length() > 0) {
                this.webView.evaluateJavascript("getPageOfElement(" + jsString(link.fragment) + ")", new PageIndexCallback2(this));
            } else {
                goToPage(0);
            }
            this.pendingFragment = null;
            return;
        }
        this.pendingRatio = -1;
        loadChapterNow(this, link.spineIndex);
    }

    /** The page of a highlight: its chapter is loaded if need be, then the page of its first rect. */
    public void gotoPageByHighlight(PageInfo highlight) {
        if (highlight == null) return;
        if (highlight.rightMargin != getCurrentChapter() || this.isLoadingChapter) {
            this.flipper = highlight;
            loadChapterNow(this, highlight.rightMargin);
            return;
        }
        this.flipper = null;
        this.webView.evaluateJavascript(rangeCall("getRects", highlight), new ScriptResultCallback(this, this, highlight));
    }

    /** Redraws the page view around a highlight (ScrollRunnable). */
    void refreshPageView(PageInfo highlight) {
        if (highlight != null) gotoPageByHighlight(highlight);
        refreshViews();
    }

    // ---- positions

    public PageInfo3 getCurrentPosition() {
        PageInfo3 p = new PageInfo3();
        copyPosition(this.pageInfo, p);
        return p;
    }

    /** The position a saved book position (0..1) stands for. */
    public PageInfo3 getPositionAt(double saved) {
        PageInfo3 p = new PageInfo3();
        int n = chapterCount();
        double pos = Math.max(0, Math.min(0.999999, saved));
        p.numberOfChaptersInBook = n;
        p.pagePositionInBook = saved;
        p.bookCode = this.bookId;
        if (n > 0) {
            p.chapterIndex = (int) Math.floor(pos * n);
            p.pagePositionInChapter = pos * n - p.chapterIndex;
            p.chapterTitle = this.epubParser.getSpineTitle(p.chapterIndex);
            int pages = this.chapterPages.length > p.chapterIndex ? this.chapterPages[p.chapterIndex] : 0;
            p.numberOfPagesInChapter = pages;
            p.pageIndex = (int) Math.floor(p.pagePositionInChapter * pages);
        }
        return p;
    }

    static void copyPosition(PageInfo3 from, PageInfo3 to) {
        to.bookCode = from.bookCode;
        to.code = from.code;
        to.chapterIndex = from.chapterIndex;
        to.numberOfChaptersInBook = from.numberOfChaptersInBook;
        to.pageIndex = from.pageIndex;
        to.numberOfPagesInChapter = from.numberOfPagesInChapter;
        to.chapterTitle = from.chapterTitle;
        to.highlightsInPage = from.highlightsInPage;
        to.pagePositionInChapter = from.pagePositionInChapter;
        to.pagePositionInBook = from.pagePositionInBook;
        to.pageDescription = from.pageDescription;
        to.startIndex = from.startIndex;
        to.endIndex = from.endIndex;
        to.startOffset = from.startOffset;
        to.endOffset = from.endOffset;
        to.pageIndexInBook = from.pageIndexInBook;
        to.numberOfPagesInBook = from.numberOfPagesInBook;
        to.firstCharacterOffsetInPage = from.firstCharacterOffsetInPage;
        to.textLengthInPage = from.textLengthInPage;
        to.position = from.pagePositionInBook;
        to.text = from.pageDescription;
    }

    /** Pages of the book as far as known (chapters not paged yet count one page). */
    void recalculateTotalHeight() {
        int sum = 0;
        for (int pages : this.chapterPages) sum += Math.max(1, pages);
        this.pageTotal = sum;
        this.pageInfo.numberOfPagesInBook = sum;
    }

    /** Book page index of the first page of a chapter. */
    int chapterStartOffset(int chapter) {
        int sum = 0;
        for (int i = 0; i < chapter && i < this.chapterPages.length; i++) sum += Math.max(1, this.chapterPages[i]);
        return sum;
    }

    /** Pages of the chapter shown. */
    public int getTotalPages() {
        return this.totalPages;
    }

    /** Pages of the whole book (as far as the background paging knows them). */
    public int getPageTotal() {
        return this.pageTotal;
    }

    /** Book page index of the page shown. */
    public int getStartOffset() {
        return chapterStartOffset(getCurrentChapter()) + this.currentPage2;
    }

    /** The chapter holding a book page index. */
    public int pageForOffset(int offset) {
        int sum = 0;
        for (int i = 0; i < this.chapterPages.length; i++) {
            int pages = Math.max(1, this.chapterPages[i]);
            if (offset < sum + pages) return i;
            sum += pages;
        }
        return Math.max(0, this.chapterPages.length - 1);
    }

    /** The page inside its chapter of a book page index. */
    public int pageAtOffset(int offset) {
        return Math.max(0, offset - chapterStartOffset(pageForOffset(offset)));
    }

    public ChapterItem getPageInfo(int chapter) {
        ChapterItem item = new ChapterItem();
        item.chapterIndex = chapter;
        item.numberOfPages = chapter >= 0 && chapter < this.chapterPages.length ? Math.max(1, this.chapterPages[chapter]) : 0;
        item.height = item.numberOfPages;
        return item;
    }

    /** Length of a chapter in book offsets (pages). */
    int getPageHeight(ChapterItem item) {
        return item == null ? 0 : item.height;
    }

    // =====================================================================================
    // Background paging of every chapter (page counts) and text scan (text of every chapter)

    void startPaging() {
        if (this.epubParser == null || this.isDestroyed) return;
        this.emptyPages.clear();
        for (int i = 0; i < this.chapterPages.length; i++) if (this.chapterPages[i] == 0) this.emptyPages.add(i);
        if (this.emptyPages.isEmpty()) return;
        this.fixedLayout = true;
        adjustOrientation();
        this.pageSwitchCount = 0;
        this.isLoadingPending = false;
        if (this.pagingTimer != null) this.pagingTimer.cancel();
        this.pagingTimer = new Timer(true);
        this.pagingTimer.schedule(new PageTimerTask(this), 100, 100);
    }

    void stopPaging() {
        if (this.pagingTimer != null) this.pagingTimer.cancel();
        this.pagingTimer = null;
        ArrayList<Integer> left = new ArrayList<>();
        for (int i = 0; i < this.chapterPages.length; i++) if (this.chapterPages[i] == 0) left.add(i);
        this.emptyPages = left;
        this.bridgeHandler.post(new ChapterLoopTask(this));
    }

    /** onPageFinished of the paging view (ReaderWebClient). */
    static void runPageScript(EpubPageView v) {
        applyInitScript(v, v.initWebView);
    }

    /** "systemevent:pagingEnd" of the paging view: one more chapter counted. */
    void handlePagingEnd(String url) {
        if (!url.contains("pagingEnd")) return;
        int pages = parseQueryInt(url, "pages", 1);
        if (this.chapterIndex >= 0 && this.chapterIndex < this.chapterPages.length) this.chapterPages[this.chapterIndex] = pages;
        recalculateTotalHeight();
        this.isLoadingPending = false;
        if (this.pageCollectionView != null) new Handler().post(new RefreshTask(this));
    }

    void finishPaging() {
        recalculateTotalHeight();
        reportPage();
    }

    boolean isAllPagesReady() {
        if (this.epubParser == null) return false;
        for (ReaderSettings s : this.epubParser.spine) if (s.loadState != 2) return false;
        return true;
    }

    void startScan() {
        if (this.epubParser == null || this.isDestroyed) return;
        this.fixedLayout = true;
        this.pendingFinish = true;
        this.isDrawing = true;
        if (this.scanTimer != null) this.scanTimer.cancel();
        this.scanTimer = new Timer(true);
        this.scanTimer.schedule(new ReaderTimerTask(this), 50, 300);
        this.bridgeHandler.postDelayed(this.pendingRunnable, this.lastScrollTime);
    }

    /** Timer tick of the scan: the next chapter whose text is missing goes into the scan view. */
    void processScanLoading() {
        this.bridgeHandler.post(() -> {
            if (this.epubParser == null || this.scanView == null) return;
            // one chapter at a time, but not for ever on one that does not load
            if (!this.scanView.scanned && SystemClock.uptimeMillis() - this.scanStarted < 5000) return;
            for (ReaderSettings s : this.epubParser.spine) {
                if (s.loadState == 0) {
                    this.scanStarted = SystemClock.uptimeMillis();
                    new Handler().post(new ChapterLoadRunnable(this, s, this.scanView));
                    return;
                }
            }
            if (this.scanTimer != null) this.scanTimer.cancel();
            this.scanTimer = null;
        });
    }

    /** Chapters whose text was lost are scanned again (ScanCheckTask). */
    void rescan() {
        for (ReaderSettings s : this.epubParser.spine) if (s.loadState == 1) s.loadState = 0;
        startScan();
    }

    /** The whole text is known: the host may read it back (ReaderController.loadText). */
    void loadAllReadyPages() {
        if (this.scanTimer != null) this.scanTimer.cancel();
        this.scanTimer = null;
        if (this.textSource != null) this.textSource.loadText(this.bookId);
    }

    /** onPageFinished of the scan view: the page script goes in and the body text comes back. */
    static void postProcessScan(EpubPageView v, ReaderWebView view) {
        view.evaluateJavascript(PageScript.SOURCE, null);
        view.evaluateJavascript("getBodyText()", new ScanTextCallback(v, view, view));
    }

    void processScanEvent(ReaderWebView view, String url) {
        logDebug("scan view event " + url + " for chapter " + view.chapterIndex);
    }

    /** A chapter's text arrived; if it is the chapter shown, the text also counts for speech. */
    void loadPageIfReady(int chapter) {
        if (chapter == getCurrentChapter()) this.isSearchPending = false;
    }

    // =====================================================================================
    // Search

    /** Searches the whole book for a text; hits go to the pagination listener (PageListener). */
    public void searchKey(String key) {
        if (this.epubParser == null || key == null || key.trim().isEmpty()) return;
        this.searchKey = key;
        this.searchPending = true;
        this.isSearchPending = true;
        this.matchCounter = 0;
        searchInChapter(0);
    }

    public void stopSearch() {
        this.searchPending = false;
        this.isSearchPending = false;
        this.jsWebView.stopLoading();
    }

    /** Loads a chapter into the search view; postProcessForSearch searches it. */
    void searchInChapter(int chapter) {
        if (!this.searchPending || this.epubParser == null) return;
        if (chapter >= chapterCount()) {
            this.searchPending = false;
            this.isSearchPending = false;
            SearchResult end = createEmptyPageInfo();
            end.chapterIndex = chapterCount() - 1;
            if (this.paginationListener != null) new Handler().post(new ApplyItemTask(this, end));
            return;
        }
        this.searchChapter = chapter;
        this.lastPosition = 0;
        this.jsWebView.chapterIndex = chapter;
        this.jsWebView.loadUrl(getPage(chapter).url);
    }

    /** onPageFinished of the search view: lay out, search, then go on with the next chapter. */
    static void postProcessForSearch(EpubPageView v, String url) {
        if (!v.searchPending) return;
        ReaderWebView view = v.jsWebView;
        view.evaluateJavascript(PageScript.SOURCE, null);
        view.evaluateJavascript(v.initPageCall(), null);
        view.evaluateJavascript("searchText(" + jsString(v.searchKey) + ")", new TextSegmentCallback(v));
        // results come back in order: this one after the search's
        int chapter = v.searchChapter;
        view.evaluateJavascript("0", value -> v.searchInChapter(chapter + 1));
    }

    /** "systemevent" of the search view (its page count); nothing to do. */
    void onPagingEnd(String url) {
        logDebug("search view " + url);
    }

    /** Lines "index|~|node|~|start|~|end|~|page|~|text" of searchText as search results. */
    ArrayList parsePageList(String value) {
        ArrayList<SearchResult> list = new ArrayList<>();
        for (String line : value.split("\n")) {
            String[] f = line.split("\\|~\\|", 6);
            if (f.length < 6) continue;
            try {
                SearchResult r = new SearchResult();
                r.uniqueIndex = Integer.parseInt(f[0].trim());
                r.nodeName = f[1];
                r.startOffset = Integer.parseInt(f[2].trim());
                r.endOffset = Integer.parseInt(f[3].trim());
                r.pageIndex = Integer.parseInt(f[4].trim());
                r.text = f[5];
                r.chapterIndex = this.searchChapter;
                r.chapterTitle = this.epubParser == null ? "" : this.epubParser.getSpineTitle(this.searchChapter);
                r.numberOfChaptersInBook = chapterCount();
                int pages = this.searchChapter < this.chapterPages.length ? this.chapterPages[this.searchChapter] : 0;
                r.numberOfPagesInChapter = pages;
                r.pagePositionInChapter = pages > 0 ? (double) r.pageIndex / pages : 0;
                r.pagePositionInBook = chapterCount() == 0 ? 0 : (this.searchChapter + r.pagePositionInChapter) / chapterCount();
                list.add(r);
            } catch (NumberFormatException e) {
                logDebug("bad search line " + line);
            }
        }
        return list;
    }

    /** The result that marks the end of a chapter's search (uniqueIndex -1). */
    SearchResult createEmptyPageInfo() {
        SearchResult r = new SearchResult();
        r.chapterIndex = this.searchChapter;
        r.numberOfSearched = this.matchCounter;
        r.numberOfSearchedInChapter = this.lastPosition;
        r.numberOfChaptersInBook = chapterCount();
        return r;
    }

    /** Opens a search hit: its chapter and page, with the hit marked. */
    public void openSearchHit(SearchResult result, int currentPageIndex) {
        if (result == null || result.uniqueIndex < 0) return;
        PageInfo hit = new PageInfo();
        hit.rightMargin = result.chapterIndex;
        hit.leftMargin = this.bookId;
        hit.chapterIndex = result.uniqueIndex;
        hit.startIndex = result.uniqueIndex;
        hit.startOffset = result.startOffset;
        hit.endOffset = result.endOffset;
        hit.style = 0x66FFD700;
        hit.text = result.text;
        this.searchHighlight = hit;
        if (result.chapterIndex != getCurrentChapter()) {
            this.pendingPage = result.pageIndex;
            this.flipper = hit;
            loadChapterNow(this, result.chapterIndex);
        } else {
            goToPage(result.pageIndex);
            new Handler().post(new ReaderRefreshTask(this));
        }
    }

    /** Marks the last opened search hit on the page. */
    static void findAllMatches(EpubPageView v) {
        PageInfo hit = v.searchHighlight;
        if (hit == null || hit.rightMargin != v.getCurrentChapter()) return;
        v.webView.evaluateJavascript(rangeCall("getRects", hit), new SelectionCallback2(v, v, hit));
    }

    // =====================================================================================
    // Links and clicks

    /** A navigation the page made: "systemevent:link?href=.." or a plain URL. */
    void followLink(String url) {
        if (url == null || url.isEmpty()) return;
        String href = url.startsWith("systemevent:link") ? queryValue(url, "href") : url;
        if (href == null) return;
        if (this.pageLoader != null && this.pageLoader.onConsume(toScreenX(this.caretStartX), toScreenY(this.caretStartY), href)) return;
        String root = this.epubParser == null ? null : this.epubParser.opfDir;
        if (root != null && href.startsWith(root + "/")) {
            String inner = href.substring(root.length() + 1);
            int hash = inner.indexOf('#');
            String file = hash < 0 ? inner : inner.substring(0, hash);
            String fragment = hash < 0 ? "" : inner.substring(hash + 1);
            for (int i = 0; i < chapterCount(); i++) {
                if (file.equals(getPage(i).href)) {
                    PageInfo2 link = new PageInfo2();
                    link.spineIndex = i;
                    link.fragment = fragment;
                    handleLink(link);
                    return;
                }
            }
            for (ReaderSettings s : this.epubParser.nonLinearItems) {
                if (file.equals(s.href)) {
                    if (this.pageLoader != null) new Handler().post(new DisplayUpdateTask(this, href));
                    return;
                }
            }
            return;
        }
        if (href.startsWith("http:") || href.startsWith("https:") || href.startsWith("mailto:")) {
            if (this.pageLoader != null) {
                new Handler().post(new ResultPostTask(this, href));
            } else {
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    logDebug("no app opens " + href);
                }
            }
        }
    }

    void updateLayerType() {
        this.webView.setLayerType(this.pageTurnMode == PageTurnMode.Curl ? LAYER_TYPE_SOFTWARE : LAYER_TYPE_HARDWARE, null);
    }

    /** A command the page script returned (TextCallback2): a "systemevent:click" of clickInfo. */
    void handleUrlCommand(String text) {
        String command = decodeJsonString(text);
        if (command != null && command.startsWith("systemevent:click")) processSystemClick(this, command);
    }

    /**
     * "systemevent:click?x=..&y=..&node=..&src=..": tells the host what was tapped: an image
     * (onHighlight), a video (onChapterText), audio (onQuery, as links to outside the book), an
     * iframe (onUpdate), or the page itself (onPageCount). Links are followed by the page script's
     * link signal.
     */
    static void processSystemClick(EpubPageView v, String url) {
        v.caretStartX = parseQueryInt(url, "x", 0);
        v.caretStartY = parseQueryInt(url, "y", 0);
        String node = queryValue(url, "node");
        String src = queryValue(url, "src");
        node = node == null ? "" : node.toUpperCase(Locale.US);
        if (v.pageLoader == null || node.equals("A")) return;
        switch (node) {
            case "IMG":
            case "IMAGE":
                new Handler().post(new DisplayRefreshTask(v, src));
                break;
            case "VIDEO":
                new Handler().post(new DispatchTask(v, src));
                break;
            case "AUDIO":
                new Handler().post(new ResultPostTask(v, src));
                break;
            case "IFRAME":
                v.pendingUpdate = src;
                new Handler().post(new RedrawTask(v));
                break;
            default:
                new Handler().post(new DrawTask(v));
        }
    }

    void logDebugMessage(String message) {
        logDebug("page message " + message);
    }

    // =====================================================================================
    // Touch

    void onTouchStart(int x, int y) {
        this.downX = x;
        this.downY = y;
        this.downTime = SystemClock.uptimeMillis();
        this.lastAction = MotionEvent.ACTION_DOWN;
        this.isDragging = true;
        this.hasTouched = true;
        if (!this.isSelecting && this.leftShadowView.mode == SwipeDirection.NONE) {
            dropLongPress();
            this.longPress = () -> startCaretSelection(x, y);
            this.bridgeHandler.postDelayed(this.longPress, 500);
        }
        if (this.pageTurnMode == PageTurnMode.Curl && this.backgroundView != null && !this.isSelecting) {
            showCurlView();
            this.backgroundView.handleTouch(buildTouchEvent(x, y, MotionEvent.ACTION_DOWN));
        }
    }

    /** The finger moved (CaretView, ReaderTouchView): the page follows it. */
    void simulateTap(int x, int y) {
        this.lastAction = MotionEvent.ACTION_MOVE;
        if (Math.abs(x - this.downX) > 10 || Math.abs(y - this.downY) > 10) dropLongPress();
        if (this.isSelecting || !this.isDragging) return;
        if (this.pageTurnMode == PageTurnMode.Curl && this.backgroundView != null) {
            this.backgroundView.handleTouch(buildTouchEvent(x, y, MotionEvent.ACTION_MOVE));
        } else if (this.pageTurnMode == PageTurnMode.Slide && this.isSwipeEnabled) {
            this.webView.setTranslationX((x - this.downX) * 0.5f);
        }
    }

    void onTouchEnd(int x, int y) {
        this.lastAction = MotionEvent.ACTION_UP;
        this.isDragging = false;
        dropLongPress();
        int dx = x - this.downX;
        if (this.pageTurnMode == PageTurnMode.Curl && this.backgroundView != null && !this.isSelecting) {
            this.backgroundView.handleTouch(buildTouchEvent(x, y, MotionEvent.ACTION_UP));
            return;
        }
        this.webView.animate().translationX(0).setDuration(100).start();
        if (this.isSelecting) return;
        if (Math.abs(dx) > getWidth() / 8 && this.isSwipeEnabled) {
            if (dx < 0) gotoRightPage2();
            else gotoLeftPage2();
            return;
        }
        if (Math.abs(dx) < 10 && Math.abs(y - this.downY) < 10) {
            MotionEvent up = buildTouchEvent(x, y, MotionEvent.ACTION_UP);
            new BackgroundTouchListener(this).onTouch(this.leftShadow, up);
            String js = String.format(Locale.US, "clickInfo(%d,%d)", toPageScaledX(x), toPageScaledY(y));
            this.webView.evaluateJavascript(js, new TextCallback2(this));
        }
    }

    void dropLongPress() {
        if (this.longPress != null) this.bridgeHandler.removeCallbacks(this.longPress);
        this.longPress = null;
    }

    /** A long press: the word under the finger is selected between the overlay's two carets. */
    void startCaretSelection(int x, int y) {
        this.longPress = null;
        if (!this.webView.loaded || this.isLoadingChapter) return;
        this.isDragging = false;
        this.webView.setTranslationX(0);
        String js = String.format(Locale.US, "getWordCarets(%d,%d)", toPageScaledX(x), toPageScaledY(y));
        this.webView.evaluateJavascript(js, value -> {
            String s = decodeJsonString(value);
            int semi = s == null ? -1 : s.indexOf(';');
            if (semi < 0) return;
            HitRegion a = parseCaret(s.substring(0, semi)), b = parseCaret(s.substring(semi + 1));
            if (a == null || b == null) return;
            this.isSelecting = true;
            this.leftShadowView.carets[0] = a;
            this.leftShadowView.carets[1] = b;
            this.leftShadowView.setActive(true);
            if (this.pageLoader2 != null) {
                extractSelectedText(0);
                new Handler().post(new SelectionRunnable(this, this.currentHighlight, regionOf(a), regionOf(b)));
            }
        });
    }

    // the box of a caret as a page region
    TextRegion regionOf(HitRegion caret) {
        TextRegion r = new TextRegion();
        r.left = caret.x;
        r.right = caret.x + caret.width;
        r.top = caret.y - caret.height / 2.0;
        r.bottom = caret.y + caret.height / 2.0;
        r.pageIndex = this.currentPage2;
        return r;
    }

    MotionEvent buildTouchEvent(int x, int y, int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(this.downTime == 0 ? now : this.downTime, now, action, x, y, 0);
    }

    /** A touch went elsewhere (a caret, the curl): no page move follows from it. */
    void cancelRedraw() {
        this.isDragging = false;
        this.webView.setTranslationX(0);
    }

    // =====================================================================================
    // Curl

    /** Turns the page with the curl view: a drag from one edge to the other. */
    void curl(boolean forward) {
        if (!canChangePage(forward)) return;
        int w = getWidth(), h = getHeight();
        int from = forward ? w - 5 : 5, to = forward ? 5 : w - 5;
        showCurlView();
        this.downTime = SystemClock.uptimeMillis();
        this.backgroundView.handleTouch(buildTouchEvent(from, h / 2, MotionEvent.ACTION_DOWN));
        this.backgroundView.handleTouch(buildTouchEvent((from + to) / 2, h / 2, MotionEvent.ACTION_MOVE));
        this.backgroundView.handleTouch(buildTouchEvent(to, h / 2, MotionEvent.ACTION_UP));
    }

    void showCurlView() {
        if (this.backgroundView == null) return;
        cachePages(this.currentPage2);
        updateCurlPages();
        this.backgroundView.setVisibility(VISIBLE);
        this.bottomContainer.setVisibility(VISIBLE);
        new Handler().post(new ReaderFrontTask(this));
        this.uiHandler.sendEmptyMessage(0);
    }

    void hideCurlViewLater() {
        this.bridgeHandler.postDelayed(() -> {
            if (this.backgroundView != null && !this.isDragging) this.backgroundView.setVisibility(GONE);
        }, 400);
    }

    /** A forward curl turn went through: the next page. */
    void stopSelection() {
        goToPage(this.currentPage2 + 1);
        hideCurlViewLater();
    }

    /** A backward curl turn went through: the previous page. */
    void cancelSelection() {
        goToPage(this.currentPage2 - 1);
        hideCurlViewLater();
    }

    /** A curl turn sprang back: the page stays. */
    void refreshPage() {
        refreshViews();
        hideCurlViewLater();
    }

    /** Keeps a picture of the page shown for the curl view. */
    void cachePages(int page) {
        if (this.webView.getWidth() <= 0 || this.webView.getHeight() <= 0 || !this.webView.loaded) return;
        if (Math.abs(this.webView.getScrollX() - page * this.webView.getWidth()) > 2) return; // not shown yet
        PageBitmap cached = this.pageCache.findBitmap(page);
        if (cached != null) {
            cached.bitmap.recycle();
            this.pageCache.items.remove(cached);
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(this.webView.getWidth(), this.webView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(this.backgroundColor | 0xFF000000);
            canvas.translate(-this.webView.getScrollX(), -this.webView.getScrollY());
            this.webView.draw(canvas);
            this.pageCache.items.add(new PageBitmap(page, bitmap));
        } catch (OutOfMemoryError e) {
            this.pageCache.recycleAll();
        }
    }

    void updateCurlPages() {
        if (this.backgroundView == null) return;
        this.backgroundView.setCurrentIndex(this.currentPage2 + 1);
    }

    /** The picture of curl page index (page index-1 of the chapter), or null when none is kept. */
    Bitmap getCurlPage(int index) {
        PageBitmap p = this.pageCache.findBitmap(index - 1);
        return p == null ? null : p.bitmap;
    }

    /** The right-hand picture of a spread; a spread is kept as one picture, so none. */
    Bitmap getCurlBitmap(int index) {
        return null;
    }

    /** PlayCheckTask: a narrow page in portrait keeps its picture up to date for the curl. */
    void getCurlBitmap(boolean refresh) {
        if (refresh) cachePages(this.currentPage2);
    }

    static boolean isCurlReady(EpubPageView v) {
        return v.pageTurnMode == PageTurnMode.Curl && v.backgroundView != null && v.initialized;
    }

    public void setPageTurnMode(PageTurnMode mode) {
        this.pageTurnMode = mode == null ? PageTurnMode.None : mode;
        if (this.pageTurnMode == PageTurnMode.Curl && this.backgroundView == null) {
            PageFlipView flip = new PageFlipView(getContext());
            flip.setZOrderMediaOverlay(true);
            flip.setVisibility(GONE);
            flip.setBackgroundColor(this.backgroundColor | 0xFF000000);
            flip.setPageProvider(this.pageCountProvider != null ? this.pageCountProvider : new PageCountProvider(this, null));
            flip.setBookController(this);
            flip.setFlipListener(new LayoutSizeCallback(this));
            this.backgroundView = flip;
            this.pageContainer2.addView(flip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            this.bottomContainer.bringToFront();
        } else if (this.pageTurnMode != PageTurnMode.Curl && this.backgroundView != null) {
            this.pageContainer2.removeView(this.backgroundView);
            this.backgroundView = null;
            this.bottomContainer.setVisibility(GONE);
        }
        updateLayerType();
    }

    static void showOverlayLater(EpubPageView v) {
        v.bridgeHandler.postDelayed(() -> v.bottomContainer.bringToFront(), 10);
    }

    /** The idle timer fired (PostInvalidateTimerTask via postHandler): an unpaged chapter is laid out again. */
    static void onHandlerMessage(EpubPageView v, Object message) {
        if (v.webView.loaded && v.isLoadingChapter) applyInitScript(v, v.webView);
    }

    // =====================================================================================
    // Layout and appearance

    /** The view changed size: the chapter is laid out again at the same place (ReaderLayoutTask). */
    static void startRotation2(EpubPageView v) {
        v.setViewState(LoadState.ROTATING);
        v.keepPlace();
        new Handler().postDelayed(new ReaderDelayedTask(v), 200);
    }

    void processRotation() {
        new Handler().post(new ViewLayoutTask(this, this.webView));
        reload();
    }

    /** The page area of the view. */
    Rect computeContentRect() {
        return new Rect(0, 0, this.pageContainer2.getWidth(), this.pageContainer2.getHeight());
    }

    void setViewBounds(View view, int left, int top, int width, int height) {
        LayoutParams lp = new LayoutParams(width, height);
        lp.leftMargin = left;
        lp.topMargin = top;
        view.setLayoutParams(lp);
    }

    void resizeWebView(ReaderWebView view, boolean relayout) {
        if (relayout && view.loaded) {
            keepPlace(); // laid out again (a new theme): the page shown stays
            view.evaluateJavascript(initPageCall(), null);
        }
    }

    /** The chapter shown is laid out again (font or size changed), keeping the place; the book's pages are counted again. */
    public void reload() {
        if (this.epubParser == null) return;
        Arrays.fill(this.chapterPages, 0);
        keepPlace();
        loadChapterNow(this, getCurrentChapter());
    }

    /** The next layout of the chapter shows the page shown now; a chapter not paged yet keeps the place it is to show (a saved position). */
    void keepPlace() {
        if (!this.isLoadingChapter) this.pendingRatio = this.totalPages > 0 ? (double) this.currentPage2 / this.totalPages : 0;
    }

    public void refreshViews() {
        this.leftShadowView.postInvalidate();
        this.backPageView.postInvalidate();
    }

    /** Re-checks the page count a few seconds after load (late images, fonts): RepeatTask chain. */
    void shakeLayout() {
        if (this.webView.loaded && !this.isLoadingChapter) this.webView.evaluateJavascript("getPageCount()", new TextCallback(this));
    }

    void handleShakeSignal(String result) {
        int pages = parseIntValue(result);
        if (pages > 0 && pages != this.totalPages && !this.isLoadingChapter) {
            this.totalPages = pages;
            int chapter = getCurrentChapter();
            if (chapter < this.chapterPages.length) this.chapterPages[chapter] = pages;
            recalculateTotalHeight();
            if (this.currentPage2 >= pages) goToPage(pages - 1);
            else reportPage();
        }
    }

    public void changeBackground(int color) {
        this.backgroundColor = color;
        this.backPageView.setBackgroundColor(color);
        new Handler().post(new ReaderRefreshTask2(this));
        if (this.backgroundView != null) {
            this.backgroundView.setBackgroundColor(color | 0xFF000000);
            new Handler().postDelayed(new ReaderUpdateTask(this), 300);
        }
    }

    /** Screen brightness for the reader's window, 0 to 100 (negative: the system's). */
    public void setBrightness(int brightness) {
        if (!(getContext() instanceof Activity)) return;
        Activity activity = (Activity) getContext();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : Math.min(100, brightness) / 100f;
        activity.getWindow().setAttributes(lp);
    }

    /** Keeps the screen orientation while the book is paged in the background. */
    public void adjustOrientation() {
        if (!(getContext() instanceof Activity) || this.savedOrientation != Integer.MIN_VALUE) return;
        Activity activity = (Activity) getContext();
        this.savedOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public void restoreOrientation() {
        if (!(getContext() instanceof Activity) || this.savedOrientation == Integer.MIN_VALUE) return;
        ((Activity) getContext()).setRequestedOrientation(this.savedOrientation);
        this.savedOrientation = Integer.MIN_VALUE;
    }

    boolean isPortrait() {
        return getHeight() >= getWidth();
    }

    /** Book written right to left. */
    public boolean isLeftPageShown() {
        return this.epubParser != null && this.epubParser.rightToLeft;
    }

    /** Book written vertically. */
    public boolean hasRightPageShown() {
        return this.epubParser != null && this.epubParser.verticalWriting;
    }

    /** Two pages side by side: double paging asked for and the view is wider than high. */
    public boolean isFinished() {
        return this.doublePaged && getWidth() > getHeight();
    }

    public boolean isDoublePaged() {
        return this.doublePaged;
    }

    public boolean hasRightPage() {
        return isFinished();
    }

    public boolean isFullscreen() {
        return this.isFullScreen;
    }

    public void resetToNormal() {
        clearSelection();
        hideCover();
        setViewState(LoadState.NORMAL);
    }

    void setViewState(LoadState state) {
        this.displayState = state;
        if (this.navigator != null) new Handler(Looper.getMainLooper()).post(new ReaderItemTask(this, state));
    }

    /** Version of the WebView's Chrome (from its user agent); 0 when unknown. */
    public int getChromeVersion() {
        try {
            String ua = this.webView.getSettings().getUserAgentString();
            int at = ua.indexOf("Chrome/");
            if (at < 0) return 0;
            String v = ua.substring(at + 7);
            int dot = v.indexOf('.');
            return Integer.parseInt(dot < 0 ? v : v.substring(0, dot));
        } catch (Exception e) {
            return 0;
        }
    }

    /** No licence key is shipped with the engine, so it runs unlicensed and CaretView shows the notice. */
    public boolean isValidLicense() {
        return false;
    }

    boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** A user font replaces the book's own fonts (ResourceFilter). */
    boolean isLoadingPage() {
        return this.fontName != null && this.fontName.length() > 0;
    }

    public void setTouchListener(ResourceResolver resolver) {
        this.resourceResolver = resolver;
        if (this.server != null) this.server.resolver = resolver;
    }

    public void destroy() {
        this.isDestroyed = true;
        stopSpeech();
        stopMediaOverlay();
        stopSearch();
        if (this.pagingTimer != null) this.pagingTimer.cancel();
        if (this.scanTimer != null) this.scanTimer.cancel();
        if (this.idleTimer != null) this.idleTimer.cancel();
        if (this.autoTimer != null) this.autoTimer.cancel();
        if (this.loaderThread != null) this.loaderThread.quitSafely();
        if (this.server != null) this.server.stop();
        this.server = null;
        this.pageCache.recycleAll();
        restoreOrientation();
        for (ReaderWebView v : new ReaderWebView[]{this.webView, this.initWebView, this.scanView, this.jsWebView}) {
            v.stopLoading();
            v.destroy();
        }
    }

    static void resetReader(EpubPageView v) {
        v.resetToNormal();
        v.goToPage(v.currentPage2);
    }

    // timers that run once a page shows: the idle redraw and the prefetch check
    void startAutoTimer() {
        if (this.idleTimer != null) this.idleTimer.cancel();
        this.allPagesLoaded = false;
        this.idleTimer = new Timer(true);
        this.idleTimer.schedule(new PostInvalidateTimerTask(this), 300, 300);
        if (this.autoTimer != null) this.autoTimer.cancel();
        this.autoTimer = new Timer(true);
        this.autoTimer.schedule(new AutoScrollTask(this), 500);
    }

    /** Timer thread: a page view still hidden after its load is shown. */
    static void switchToReadyPage(EpubPageView v) {
        v.bridgeHandler.post(() -> {
            if (v.webView.loaded && !v.isLoadingChapter && v.webView.getVisibility() != VISIBLE) v.hideCover();
        });
    }

    /** Timer thread: near the end of a chapter whose neighbour is not paged yet, its pages are counted. */
    static void checkPrefetch(EpubPageView v) {
        v.bridgeHandler.post(() -> {
            int next = v.getCurrentChapter() + 1;
            if (v.currentPage2 >= v.totalPages - 2 && next < v.chapterPages.length && v.chapterPages[next] == 0
                    && v.pagingTimer == null && !v.isLoadingPending && v.prefetchIndex != next) {
                v.prefetchIndex = next;
                v.scanCount = next;
                v.bridgeHandler.post(v.pendingRunnable2);
            }
        });
    }

    void scrollByPixels(int dx) {
        this.webView.scrollBy(dx, 0);
    }

    void scrollFallback(ReaderWebView view) {
        int x = this.currentPage2 * view.getWidth();
        if (view.getScrollX() != x) view.scrollTo(x, 0);
    }

    void updatePageCount(int x, int y) {
        this.lastScrollStamp = SystemClock.uptimeMillis();
    }

    /** Applies the page index the host set through the position (ReaderPageTask). */
    void applyPageIndex() {
        goToPage(this.pageInfo.pageIndex);
    }

    // =====================================================================================
    // Coordinates: CSS pixels of the page script <-> pixels of this view

    double density() {
        return getResources().getDisplayMetrics().density;
    }

    double toDisplayPx(double css) {
        return css * density();
    }

    double toPageX(double css) {
        return css * density();
    }

    double toPageUnits(double px) {
        return px / density();
    }

    int toScreenX(int css) {
        return (int) Math.round(css * density());
    }

    int toScreenY(int css) {
        return (int) Math.round(css * density());
    }

    int toPageScaledX(int px) {
        return (int) Math.round(px / density());
    }

    int toPageScaledY(int px) {
        return (int) Math.round(px / density());
    }

    /** Page width in CSS pixels. */
    double getScale() {
        return this.pageContainer2.getWidth() / density();
    }

    double getCurrentScale() {
        return 1.0;
    }

    /** Shift of highlight rects in vertical right-to-left books: the page's right margin. */
    int computeLayoutFlags() {
        return (int) toDisplayPx(this.frameCount / 4.0);
    }

    /** A number as the page script returned it ("12", "12.0", "\"12\""); 0 when there is none. */
    int parseIntValue(String s) {
        if (s == null) return 0;
        String t = s.trim().replace("\"", "");
        try {
            return (int) Math.round(Double.parseDouble(t));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int parseQuotedInt(EpubPageView v, String s) {
        return v.parseIntValue(s);
    }

    /**
     * A string as evaluateJavascript returns it (JSON, possibly cut at either end): quotes off,
     * escapes decoded; "null" gives "".
     */
    String decodeJsonString(String s) {
        if (s == null) return null;
        String t = s;
        if (t.equals("null")) return "";
        if (t.startsWith("\"")) t = t.substring(1);
        if (t.endsWith("\"") && !t.endsWith("\\\"")) t = t.substring(0, t.length() - 1);
        StringBuilder sb = new StringBuilder(t.length());
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (c != '\\' || i + 1 >= t.length()) {
                sb.append(c);
                continue;
            }
            char n = t.charAt(++i);
            switch (n) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    if (i + 4 < t.length()) {
                        sb.append((char) Integer.parseInt(t.substring(i + 1, i + 5), 16));
                        i += 4;
                    }
                    break;
                default: sb.append(n);
            }
        }
        return sb.toString();
    }

    // =====================================================================================
    // Selection (the WebView's own) and highlights

    /** "systemevent:selection" (alert or navigation): the selection is read from the page. */
    static void processCheckSelection(EpubPageView v, String text) {
        v.isSelectionDetected = true;
        v.webView.evaluateJavascript("getSelectionInfo()", new SelectionTextCallback(v, v, v.currentPage2));
    }

    /** The JSON of getSelectionInfo as the current highlight (range convention: see PageInfo). */
    void parseSelection(String value) {
        String json = decodeJsonString(value);
        if (json == null || json.isEmpty()) {
            this.currentHighlight = null;
            return;
        }
        try {
            JSONObject o = new JSONObject(json);
            PageInfo h = new PageInfo();
            h.leftMargin = this.bookId;
            h.rightMargin = getCurrentChapter();
            h.pageIndex = this.currentPage2;
            h.chapterIndex = o.getInt("startIndex");
            h.startOffset = o.getInt("startOffset");
            h.startIndex = o.getInt("endIndex");
            h.endOffset = o.getInt("endOffset");
            h.text = o.optString("text", "");
            h.style = this.highlightColor;
            this.caretStartX = o.optInt("x");
            this.caretStartY = o.optInt("y");
            this.currentHighlight = h;
        } catch (Exception e) {
            logDebug("bad selection " + json);
            this.currentHighlight = null;
        }
    }

    boolean isSystemSelecting2() {
        return this.isSelecting || this.isSelectionDetected;
    }

    /** A selection is complete with its rects: the host hears of its start and end. */
    void fireSelectionEvent(int pageIndex, PageInfo highlight, HighlightRectList rects) {
        if (highlight == null || rects == null || rects.size() == 0) return;
        this.currentHighlight = highlight;
        this.highlightGroup = rects;
        TextRegion first = rects.get(0), last = rects.get(rects.size() - 1);
        if (this.pageLoader2 == null) return;
        new Handler().post(new SelectionRunnable(this, highlight, first, last));
        new Handler().post(new SwipeAnimRunnable(this, highlight, first, last));
    }

    /** Highlight rects computed without the page script (pre-KitKat); none on current devices. */
    void applyHighlight(int pageIndex, PageInfo highlight, HighlightRectList rects) {
        fireSelectionEvent(pageIndex, highlight, rects);
    }

    void applyHighlightRects(int index, PageInfo highlight, HighlightRectList rects) {
        for (int i = 0; i < rects.size(); i++) rects.get(i).highlight = highlight;
        this.chapterCollection.addAll(rects);
        refreshViews();
    }

    /** Text of a range without the page script (pre-KitKat only). */
    String getPageUrl() {
        return "\"\"";
    }

    /** Rects of a range without the page script (pre-KitKat only): none. */
    HighlightRectList buildSelectionRange(int startIndex, int startOffset, int endIndex, int endOffset, boolean flag) {
        return new HighlightRectList(this);
    }

    /** A caret of the overlay's own selection, without the page script (pre-KitKat only). */
    HitRegion getCaretAt(int x, int y) {
        return null;
    }

    /** "x,y,width,height,index,offset" of getCaret (CSS pixels) as a caret in view pixels. */
    HitRegion parseCaret(String value) {
        String s = decodeJsonString(value);
        if (s == null || s.isEmpty()) return null;
        String[] f = s.split(",");
        if (f.length < 6) return null;
        try {
            HitRegion c = new HitRegion(this.lastTouchX, this.lastOffset);
            c.x = toScreenX(Integer.parseInt(f[0].trim()));
            c.y = toScreenY(Integer.parseInt(f[1].trim()));
            c.width = Math.max(1, toScreenX(Integer.parseInt(f[2].trim())));
            c.height = Math.max(1, toScreenY(Integer.parseInt(f[3].trim())));
            c.column = Integer.parseInt(f[4].trim());
            c.row = Integer.parseInt(f[5].trim());
            c.bounds = new Rect(c.x, c.y - c.height / 2, c.x + c.width, c.y + c.height / 2);
            return c;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The overlay's carets moved: the range between them is the new selection (its rects in
     * highlightGroup, TextSelectionHelper); the host hears of it with its text.
     */
    void extractCurrentText() {
        HitRegion start = this.leftShadowView.getStartCaret(), end = this.leftShadowView.getEndCaret();
        if (start == null || end == null) return;
        TextSelectionHelper helper = new TextSelectionHelper(this, this);
        helper.update();
        this.highlightGroup = helper.selection;
        extractSelectedText(0);
        PageInfo h = this.currentHighlight;
        this.webView.evaluateJavascript(rangeCall("getTextByUniqueIndexes", h), value -> {
            h.text = decodeJsonString(value);
            if (this.pageLoader2 == null) return;
            TextRegion a = regionOf(start), b = regionOf(end);
            new Handler().post(new RectRunnable(this, b.toRect()));
            new Handler().post(new SwipeAnimRunnable(this, h, a, b));
        });
    }

    /** The overlay's selection as a highlight of the host (PostLayoutTask). */
    void extractSelectedText(int index) {
        HitRegion start = this.leftShadowView.getStartCaret(), end = this.leftShadowView.getEndCaret();
        if (start == null || end == null) return;
        PageInfo h = new PageInfo();
        h.leftMargin = this.bookId;
        h.rightMargin = getCurrentChapter();
        h.chapterIndex = start.column;
        h.startOffset = start.row;
        h.startIndex = end.column;
        h.endOffset = end.row + 1; // the end caret stands on the last character
        h.pageIndex = this.currentPage2;
        h.style = this.highlightColor;
        this.currentHighlight = h;
    }

    /** A caret was dragged to (x, y); at the page edge the page turns ((-1,-1): no drag). */
    void scrollToPosition(int x, int y) {
        if (x < 0 || y < 0) return;
        if (x > getWidth() - this.cursorPx && this.currentPage2 < this.totalPages - 1) new Handler().postDelayed(new ScrollTask2(this), 300);
        else if (x < this.cursorPx && this.currentPage2 > 0) new Handler().postDelayed(new TouchRepeatTask(this), 300);
    }

    /** A tap left the overlay's selection: it ends. */
    void scrollToNextChapter() {
        this.isSelecting = false;
        this.leftShadowView.carets[0] = null;
        this.leftShadowView.carets[1] = null;
        this.leftShadowView.setActive(false);
        if (this.pageLoader2 != null) this.pageLoader2.onSelectionCleared();
    }

    /** Ends the selection on the page. */
    public void clearSelection() {
        this.isSelecting = false;
        this.leftShadowView.carets[0] = null;
        this.leftShadowView.carets[1] = null;
        this.leftShadowView.setActive(false);
        this.isSelectionDetected = false;
        restoreScrollPosition();
        if (this.webView.loaded) {
            this.webView.evaluateJavascript("clearSelection()", new ClipboardCallback(this));
            new Handler().post(new SelectionStopTask(this, this.webView));
        }
        this.highlightGroup = new HighlightRectList(this);
        refreshViews();
    }

    void restoreScrollPosition() {
        this.webView.normalScroll = true;
        this.webView.scrollCount = 0;
    }

    /** Node under a point without the page script (pre-KitKat only): unknown. */
    public String elementNameAt(int px, int py) {
        return "";
    }

    /** Touches on audio and video stay with the reader, which reports them (clickInfo). */
    boolean isBlockedMedia(String nodeName) {
        String n = decodeJsonString(nodeName);
        return n != null && (n.equalsIgnoreCase("VIDEO") || n.equalsIgnoreCase("AUDIO"));
    }

    /**
     * Marks a range as a highlight: its text is set (when given), its rects are drawn, and the host
     * is asked to keep it (bridge.highlightItem).
     */
    public void markHighlight(PageInfo range, String text) {
        if (range == null) return;
        if (text != null) range.text = text;
        if (range.style == 0) range.style = this.highlightColor;
        // the position of its page, where a note opens the book (LocalHighlight, EpubUseCases)
        range.scaleX = this.pageInfo.pagePositionInBook;
        range.scaleY = this.pageInfo.pagePositionInChapter;
        HighlightRectList rects = new HighlightRectList(this);
        this.webView.evaluateJavascript(rangeCall("getTextByUniqueIndexes", range), new RectsCallback(this, range,
                range.chapterIndex, range.startOffset, range.startIndex, range.endOffset, rects, this, this.currentPage2));
        new Handler().post(new HighlightTask(this, range));
        clearSelection();
    }

    /** The current highlight (the last selection) in a colour, with a note: marked and kept. */
    void saveHighlight(int color, String note) {
        PageInfo h = this.currentHighlight;
        if (h == null) return;
        h.style = color;
        h.label = note;
        h.hasBitmap = note != null && !note.isEmpty();
        markHighlight(h, h.text);
        if (this.bridge != null && h.hasBitmap) new Handler().post(new ShowItemTask(this, h));
    }

    /** Takes a highlight off the page and asks the host to delete it (bridge.removeItem). */
    public void deleteHighlight(PageInfo highlight) {
        for (java.util.Iterator<TextRegion> it = this.chapterCollection.rects.iterator(); it.hasNext(); ) {
            TextRegion r = it.next();
            if (r.highlight != null && r.highlight.sameLayout(highlight)) it.remove();
        }
        refreshViews();
        if (this.bridge != null) new Handler().post(new AddItemTask(this, highlight));
    }

    /** Rects of a highlight on the page shown, from the rects drawn. */
    HighlightRectList collectItems(PageInfo highlight) {
        HighlightRectList list = new HighlightRectList(this);
        for (int i = 0; i < this.chapterCollection.size(); i++) {
            TextRegion r = this.chapterCollection.get(i);
            if (r.highlight != null && highlight != null && r.highlight.sameLayout(highlight) && r.highlight.startOffset == highlight.startOffset) list.rects.add(r);
        }
        return list;
    }

    // =====================================================================================
    // Speech

    /** Reads the chapter aloud from the page shown on; it goes on into the next chapters. */
    public void playSpeech() {
        if (!this.webView.loaded) return;
        if (this.animator == null) {
            File cache = new File(getContext().getCacheDir(), "tts");
            cache.mkdirs();
            this.animator = new SpeechPlayer(getContext(), cache.getAbsolutePath());
            this.animator.pageSource = this;
            this.animator.init();
        }
        this.isWaitingTts = true;
        this.webView.evaluateJavascript("getBodyText()", new TtsTextCallback(this, this.webView));
        this.webView.evaluateJavascript("0", value -> {
            SpeechPlayer p = this.animator;
            if (p == null || p.items == null || p.items.isEmpty()) return;
            int first = this.pageInfo.firstCharacterOffsetInPage;
            int start = 0;
            for (int i = 0; i < p.items.size(); i++) {
                if (((PageInfo4) p.items.get(i)).style.order >= first) {
                    start = i;
                    break;
                }
            }
            p.play(start);
        });
    }

    public void pauseSpeech() {
        if (this.animator != null) this.animator.pause();
    }

    public void resumeSpeech() {
        if (this.animator != null) this.animator.resume();
    }

    public void stopSpeech() {
        this.speechContinues = false;
        this.isWaitingTts = false;
        if (this.animator != null) {
            this.animator.stop2();
            this.animator.shutdown();
            this.animator = null;
        }
        removeTtsRects();
    }

    /** A sentence starts playing (PlayHandler): it is marked on the page. */
    void markSentence(PageInfo4 sentence) {
        if (sentence == null) return;
        PageInfo h = new PageInfo();
        h.rightMargin = getCurrentChapter();
        h.startOffset = sentence.style.level;
        h.endOffset = sentence.style.order + 1;
        h.style = 0x4400A0FF;
        removeTtsRects();
        this.ttsHighlight = h;
        fillTtsRects(h);
    }

    /** Draws the rects of the spoken sentence (null: the current one) and follows it to its page. */
    public void fillTtsRects(PageInfo sentence) {
        PageInfo h = sentence != null ? sentence : this.ttsHighlight;
        if (h == null || !this.webView.loaded) return;
        String call = String.format(Locale.US, "getRectsOfText(%d,%d)", h.startOffset, h.endOffset);
        this.webView.evaluateJavascript(call, value -> {
            removeTtsRects();
            HighlightRectList list = new HighlightRectList(value, this, false);
            for (int i = 0; i < list.size(); i++) list.get(i).highlight = h;
            this.chapterCollection.addAll(list);
            if (list.size() > 0 && list.get(0).pageIndex != this.currentPage2) goToPage(list.get(0).pageIndex);
            refreshViews();
        });
    }

    private void removeTtsRects() {
        for (java.util.Iterator<TextRegion> it = this.chapterCollection.rects.iterator(); it.hasNext(); ) {
            if (it.next().highlight == this.ttsHighlight && this.ttsHighlight != null) it.remove();
        }
        refreshViews();
    }

    /** The last sentence of the chapter was spoken: on to the next chapter. */
    void onSpeechFinished() {
        removeTtsRects();
        if (getCurrentChapter() < chapterCount() - 1) {
            this.speechContinues = true;
            if (this.animator != null) this.animator.stop2();
            loadNextChapter();
        } else {
            stopSpeech();
        }
    }

    // =====================================================================================
    // Media overlays

    /** Plays the chapter's narration (EPUB media overlay), marking each part as it is read. */
    public void playMediaOverlay() {
        if (this.epubParser == null) return;
        ReaderSettings chapter = getPage(getCurrentChapter());
        if (!chapter.hasMediaOverlay || chapter.mediaOverlayUrl == null) return;
        if (this.mediaController == null) {
            this.mediaController = new MediaParallelController(getContext());
            this.mediaController.view = this;
        }
        String smilUrl = chapter.mediaOverlayUrl;
        EpubParser parser = this.epubParser;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream in = new URL(smilUrl).openStream()) {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                Node body = doc.getElementsByTagName("body").item(0);
                if (body == null) body = doc.getElementsByTagName("smil:body").item(0);
                ArrayList pars = parser.parseSequence(body).flatten();
                for (int i = 0; i < pars.size(); i++) {
                    PageInfo4 par = (PageInfo4) pars.get(i);
                    par.startIndex = i;
                    par.range.fileName = new URL(new URL(smilUrl), par.range.src).toString();
                }
                main.post(() -> startParallels(pars));
            } catch (Exception e) {
                main.post(() -> logDebug("media overlay of " + smilUrl + " cannot be read: " + e));
            }
        }, "epub-smil").start();
    }

    void startParallels(ArrayList pars) {
        if (this.mediaController == null || pars.isEmpty()) return;
        this.mediaController.parallels = pars;
        this.mediaController.parallelIndex = 0;
        this.mediaController.playParallel2((PageInfo4) pars.get(0));
    }

    public void stopMediaOverlay() {
        this.mediaContinues = false;
        if (this.mediaController != null) this.mediaController.stop3();
        if (this.webView.loaded) this.webView.evaluateJavascript("markElement('')", null);
    }

    /** The part being read (null: the chapter's narration ended); it is marked and its page shown. */
    void markParallel(PageInfo4 par) {
        if (par == null) {
            this.webView.evaluateJavascript("markElement('')", null);
            if (getCurrentChapter() < chapterCount() - 1) {
                this.mediaContinues = true;
                loadNextChapter();
            }
            return;
        }
        if (this.pageLoader != null) new Handler().post(new SeekTask(this, par.range.beginMs, par.range.endMs));
        String href = par.style.href;
        int hash = href.indexOf('#');
        String id = hash < 0 ? "" : href.substring(hash + 1);
        this.webView.evaluateJavascript("markElement(" + jsString(id) + ")", new StringValueCallback(this, par));
        // after StringValueCallback stored the page of the part in endIndex
        this.webView.evaluateJavascript("0", value -> {
            if (par.endIndex >= 0 && par.endIndex != this.currentPage2) goToPage(par.endIndex);
        });
    }

    void logDebug(String message) {
        if (Log.isLoggable(TAG, Log.DEBUG)) Log.d(TAG, message);
    }
}
