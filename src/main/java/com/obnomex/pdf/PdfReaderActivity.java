package com.obnomex.pdf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.obnomex.p4p.core.P4PBaseActivity;
import com.obnomex.p4p.pdfmedia.PdfMedia;
import com.obnomex.pdf.controller.BookmarkController;
import com.obnomex.pdf.controller.ShareController;
import com.obnomex.pdf.controller.TextSearch;
import com.obnomex.pdf.controller.search.SearchResult;
import com.obnomex.pdf.engine.PdfDocument;
import com.obnomex.pdf.engine.PdfPage;
import com.obnomex.pdf.engine.PdfPagerAdapter;
import com.obnomex.pdf.engine.PdfViewPageFragment;
import com.obnomex.pdf.engine.TileManager;
import com.obnomex.util.gui.FixedViewPager;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import delius.klasing.android.R;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The PDF reader screen: the document of {@link #EXTRA_PDF_FILE_PATH} in a pager, one page per
 * position, or on a large screen in landscape two pages side by side (the first page, landscape
 * pages and a last odd page alone). Subclasses give it its layout and overlay (top bar, thumbnail
 * strip, search) through the hooks below.
 * <p>
 * Raw page index: the place of a page in the PDF (0 = first page). Logical page index: its place
 * among the pages the reader shows (a preview shows only the first {@link #EXTRA_PDF_PREVIEW_PAGES}).
 */
public class PdfReaderActivity extends P4PBaseActivity {
    /** The PDF file, or a folder whose PDF files are the pages in name order. */
    public static final String EXTRA_PDF_FILE_PATH = "PDF_FILE_PATH";
    public static final String EXTRA_PDF_TITLE = "PDF_TITLE";
    /** Milliseconds since 1970; the file's date without it. */
    public static final String EXTRA_PDF_RELEASE_DATE = "PDF_RELEASE_DATE";
    /** Raw page index to open at. */
    public static final String EXTRA_PDF_PAGE_INDEX = "PDF_PAGE_INDEX";
    /** More than 0: a preview showing only that many first pages. */
    public static final String EXTRA_PDF_PREVIEW_PAGES = "PDF_PREVIEW_PAGES";
    /** An article to show at once in the article view (e.g. a search hit): its id in the media. */
    public static final String EXTRA_SELECTED_ARTICLE_ID = "pdfSelectedArticleId";
    private static final String STATE_RAW_PAGE = "pdfReaderRawPage";
    private static final String TAG = "PdfReaderActivity";

    /** The media of the open document (null without {@value PdfMedia#FILE_NAME}); the article view shows them. */
    public static PdfMedia mPdfMedia;
    private static PdfReaderActivity current;
    private PdfMedia media; // this reader's mPdfMedia

    /** The pager; {@link #setupLayoutOnCreate()} sets it. */
    protected ViewPager mPager;
    private PdfDocument document;
    private TileManager tileManager;
    private PdfPagerAdapter adapter;
    private BookmarkController bookmarkController;
    private ShareController shareController;
    private TextSearch textSearch;
    private File pdfDir;
    private String pdfTitle;
    private Date pdfReleaseDate;
    private int previewPages;
    private final List<PdfPage> logicalPages = new ArrayList<>();
    private final List<int[]> spreads = new ArrayList<>();
    private int[] currRawPageIdx = new int[0];
    private int[] currLogicalPageIdx = new int[0];
    private AlertDialog blockingProgress;

    /** The reader on screen (the latest come to the front), or null. */
    public static PdfReaderActivity get() {
        return current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // no file (a notification tapped over the article view): it closes before it is created, so it
        // never counts as the activity in front, and what is in front comes back
        if (getIntent().getStringExtra(EXTRA_PDF_FILE_PATH) == null) finish();
        super.onCreate(savedInstanceState);
        if (isFinishing()) return;
        current = this;
        PDFBoxResourceLoader.init(getApplicationContext());
        Intent intent = getIntent();
        pdfTitle = intent.getStringExtra(EXTRA_PDF_TITLE);
        previewPages = intent.getIntExtra(EXTRA_PDF_PREVIEW_PAGES, 0);
        setupLayoutOnCreate();
        // the page is restored by raw index below: the pager's own position may mean another page
        // once the orientation changed between one and two pages per position
        mPager.setSaveEnabled(false);
        boolean loaded = open(intent.getStringExtra(EXTRA_PDF_FILE_PATH));
        if (loaded) {
            bookmarkController = initBookmarksManager(document);
            shareController = initShareController(document);
            textSearch = initTextSearch(document);
            customizeTextSearch(textSearch);
            layoutSpreads();
            if (savedInstanceState != null) dropRestoredPageFragments();
            adapter = new PdfPagerAdapter(getSupportFragmentManager(), this);
            mPager.setAdapter(adapter);
            mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    pageSelected(position);
                }
            });
            initOverlay();
            selectRawPageIdx(savedInstanceState != null ? savedInstanceState.getInt(STATE_RAW_PAGE)
                    : intent.getIntExtra(EXTRA_PDF_PAGE_INDEX, 0), false);
        }
        onPdfLoadingFinished(loaded);
        if (loaded && savedInstanceState == null && intent.getStringExtra(EXTRA_SELECTED_ARTICLE_ID) != null) openSelectedArticle(intent);
    }

    /** Opens the article view on the intent's article; its fillCustomArticleList finds it by id. */
    private void openSelectedArticle(Intent intent) {
        Class<? extends PdfArticleViewActivity> view = PdfReaderConfig.getInstance().getArticleViewActivityClass();
        if (view == null || mPdfMedia == null) return;
        startActivity(new Intent(this, view).putExtras(intent)
                .putExtra(PdfArticleViewActivity.EXTRA_CUSTOM_SET, true)
                .putExtra(PdfArticleViewActivity.EXTRA_MEDIA_DIR, mPdfMedia.getDir().getAbsolutePath()));
    }

    private boolean open(String path) {
        if (path == null) return false;
        File file = new File(path);
        pdfDir = file.isDirectory() ? file : file.getParentFile();
        try {
            document = new PdfDocument(file);
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + path, e);
            return false;
        }
        tileManager = new TileManager(document);
        for (PdfPage page : document.getPages()) {
            page.setVisible(previewPages <= 0 || page.getId() < previewPages);
            if (page.isVisible()) logicalPages.add(page);
        }
        mPdfMedia = null;
        if (new File(pdfDir, PdfMedia.FILE_NAME).isFile()) {
            try {
                mPdfMedia = PdfMedia.load(pdfDir, previewPages);
            } catch (IOException | JSONException e) {
                Log.w(TAG, "media not read", e);
            }
        }
        PdfArticleViewActivity.sMediaSet = media = mPdfMedia; // the article view shows this reader's media (a preview's pages only)
        if (pdfTitle == null) pdfTitle = mPdfMedia != null ? mPdfMedia.getTitle() : "";
        if (mPdfMedia != null && mPdfMedia.getTitle().isEmpty()) mPdfMedia.setTitle(pdfTitle);
        long date = getIntent().getLongExtra(EXTRA_PDF_RELEASE_DATE, file.lastModified());
        pdfReleaseDate = new Date(date);
        return !logicalPages.isEmpty();
    }

    private void layoutSpreads() {
        boolean twoPages = !isSmartphoneUi()
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        for (int i = 0; i < logicalPages.size(); ) {
            PdfPage page = logicalPages.get(i);
            boolean pair = twoPages && i > 0 && i + 1 < logicalPages.size()
                    && !page.isLandscape() && !logicalPages.get(i + 1).isLandscape();
            spreads.add(pair ? new int[]{page.getId(), logicalPages.get(i + 1).getId()} : new int[]{page.getId()});
            i += pair ? 2 : 1;
        }
    }

    /** Page fragments the fragment manager brought back belong to the old layout of positions. */
    private void dropRestoredPageFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof PdfViewPageFragment) transaction.remove(fragment);
        }
        transaction.commitNowAllowingStateLoss();
    }

    private void pageSelected(int position) {
        int[] raw = spreads.get(position);
        int[] logical = new int[raw.length];
        for (int i = 0; i < raw.length; i++) logical[i] = logicalPages.indexOf(document.getPages().get(raw[i]));
        currRawPageIdx = raw.clone();
        currLogicalPageIdx = logical;
        Fragment fragment = adapter.getCurrentFragment();
        PdfViewPageFragment pageFragment = fragment instanceof PdfViewPageFragment
                && ((PdfViewPageFragment) fragment).getPosition() == position ? (PdfViewPageFragment) fragment : null;
        onPdfPageSelected(pageFragment, position, logical.clone(), raw.clone(), raw.clone());
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = this; // also when it comes back after another reader closed
        PdfArticleViewActivity.sMediaSet = mPdfMedia = media; // and so are its media
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // another issue opened while this reader is on top (a download that opens when done): it
        // takes this reader's place; a notification's tap (no file) brings back this reader as it is
        if (intent.getStringExtra(EXTRA_PDF_FILE_PATH) != null) {
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currRawPageIdx.length > 0) outState.putInt(STATE_RAW_PAGE, currRawPageIdx[0]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current == this) current = null;
        hideBlockingProgress();
        if (textSearch != null) textSearch.shutdown();
        if (tileManager != null) tileManager.shutdown();
        if (document != null) document.close();
    }

    // ---- hooks for subclasses ----

    /** Sets the content view and {@link #mPager}; by default a bare pager. */
    protected void setupLayoutOnCreate() {
        FixedViewPager pager = new FixedViewPager(this);
        pager.setId(R.id.pdf_view_pager);
        setContentView(pager);
        mPager = pager;
    }

    protected BookmarkController initBookmarksManager(PdfDocument document) {
        return new BookmarkController(this);
    }

    /** Null: no page sharing. */
    protected ShareController initShareController(PdfDocument document) {
        return null;
    }

    /** Null: no text search. */
    protected TextSearch initTextSearch(PdfDocument document) {
        return null;
    }

    /** Binds the text search (null when there is none) to the subclass's views. */
    protected void customizeTextSearch(TextSearch textSearch) {
    }

    /** Once the document is open: set up the overlay (thumbnail strip and the like). */
    protected void initOverlay() {
    }

    protected void refreshOverlayState() {
    }

    protected void notifyOverlayDataSetChanged() {
    }

    protected boolean isOverlayShown() {
        return false;
    }

    protected void showOverlay(boolean animate) {
    }

    protected void hideOverlay(boolean animate) {
    }

    /** The label of a thumbnail for these page numbers (counted from 1): "3", or "3-4". */
    public String formatThumbPageIdxText(int[] numbers) {
        if (numbers == null || numbers.length == 0) return null;
        StringBuilder label = new StringBuilder().append(numbers[0]);
        for (int i = 1; i < numbers.length; i++) label.append('-').append(numbers[i]);
        return label.toString();
    }

    /** After onCreate opened the document (false: it could not be opened), after the first page selection. */
    protected void onPdfLoadingFinished(boolean success) {
    }

    /** Media areas tapped on a page; true when handled (otherwise the tap toggles the overlay). */
    protected boolean onPdfMediaClick(List<PdfMedia.Item> items) {
        return false;
    }

    /**
     * A pager position was selected.
     *
     * @param fragment   its fragment, null while the pager has not made it yet
     * @param logPage    the pager position
     * @param logPageIds logical page indices shown
     * @param rawPages   raw page indices shown
     * @param rawPageIds ids of the pages shown ({@link PdfPage#getId()})
     */
    protected void onPdfPageSelected(PdfViewPageFragment fragment, int logPage, int[] logPageIds, int[] rawPages, int[] rawPageIds) {
    }

    // ---- what the reader offers ----

    public void selectLogicalPageIdx(int[] logicalPageIdx, boolean smoothScroll) {
        if (logicalPageIdx == null || logicalPageIdx.length == 0) return;
        int idx = logicalPageIdx[0];
        if (idx >= 0 && idx < logicalPages.size()) selectRawPageIdx(logicalPages.get(idx).getId(), smoothScroll);
    }

    /** Shows the position holding this raw page (the first position if the reader does not show it). */
    public void selectRawPageIdx(int rawPageIdx, boolean smoothScroll) {
        if (spreads.isEmpty()) return;
        int position = 0;
        for (int i = 0; i < spreads.size(); i++) {
            for (int idx : spreads.get(i)) if (idx == rawPageIdx) position = i;
        }
        if (position != mPager.getCurrentItem()) {
            mPager.setCurrentItem(position, smoothScroll);
        } else if (!Arrays.equals(currRawPageIdx, spreads.get(position))) {
            pageSelected(position);
        }
    }

    /** Opens the result's page and hides the overlay. */
    public void openSearchResult(SearchResult result) {
        selectRawPageIdx(result.getPage().getId(), false);
        hideKeyboard(mPager);
        if (isOverlayShown()) hideOverlay(true);
    }

    /** A tap on a page at x, y relative to it (0..1), or beside the pages (page null). */
    public void onPageTap(PdfPage page, float x, float y) {
        if (page != null && mPdfMedia != null) {
            List<PdfMedia.Item> hits = new ArrayList<>();
            for (PdfMedia.Item item : mPdfMedia.getArticlesOnPage(page.getId())) {
                if (item.contains(x, y)) hits.add(item);
            }
            if (!hits.isEmpty() && onPdfMediaClick(hits)) return;
        }
        if (isOverlayShown()) {
            hideOverlay(true);
        } else {
            showOverlay(true);
        }
    }

    /** The media items of a raw page; null without media. */
    public List<PdfMedia.Item> getPdfMediaForPage(int rawPageIdx) {
        return mPdfMedia == null ? null : mPdfMedia.getArticlesOnPage(rawPageIdx);
    }

    public void showBlockingProgress(int messageRes, DialogInterface.OnCancelListener cancelListener) {
        hideBlockingProgress();
        ProgressBar bar = new ProgressBar(this);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding, padding, padding);
        blockingProgress = new AlertDialog.Builder(this).setMessage(messageRes).setView(bar)
                .setOnCancelListener(cancelListener).show();
    }

    public void hideBlockingProgress() {
        if (blockingProgress != null) blockingProgress.dismiss();
        blockingProgress = null;
    }

    public void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    // ---- state ----

    public PdfDocument getPdfDocument() {
        return document;
    }

    public PdfMedia getPdfMedia() {
        return media;
    }

    public TileManager getTileManager() {
        return tileManager;
    }

    public PdfPagerAdapter getAdapter() {
        return adapter;
    }

    public BookmarkController getBookmarkController() {
        return bookmarkController;
    }

    public ShareController getShareController() {
        return shareController;
    }

    public TextSearch getTextSearch() {
        return textSearch;
    }

    /** Raw page indices shown now (one, or two for a spread). */
    public int[] getCurrRawPageIdx() {
        return currRawPageIdx;
    }

    public int[] getCurrLogicalPageIdx() {
        return currLogicalPageIdx;
    }

    /** Every page of the PDF, by raw index. */
    public List<PdfPage> getAllPdfRawPages() {
        return document == null ? new ArrayList<>() : document.getPages();
    }

    /** The pages the reader shows, by logical index. */
    public List<PdfPage> getLogicalPages() {
        return logicalPages;
    }

    public int getSpreadCount() {
        return spreads.size();
    }

    public PdfPage[] getRawPagesAt(int position) {
        int[] raw = spreads.get(position);
        PdfPage[] pages = new PdfPage[raw.length];
        for (int i = 0; i < raw.length; i++) pages[i] = document.getPages().get(raw[i]);
        return pages;
    }

    /** The folder of the document (and of its media and bookmarks). */
    public File getPdfDir() {
        return pdfDir;
    }

    public String getPdfTitle() {
        return pdfTitle;
    }

    public Date getPdfReleaseDate() {
        return pdfReleaseDate;
    }

    public boolean isPdfPreviewMode() {
        return previewPages > 0;
    }

    public boolean isServerTextSearchEnabled() {
        return PdfReaderConfig.getInstance().isServerTextSearchEnabled();
    }

    public boolean isLocalTextSearchEnabled() {
        return PdfReaderConfig.getInstance().isLocalTextSearchEnabled();
    }
}
