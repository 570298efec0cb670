/*
 * Public face of EpubPageView. Most overrides only forward to the superclass; the rest are setters
 * and getters that read and write the base class's fields, several under names that differ from
 * the field they touch. Layout settings such as font name, size, weight and line height apply only
 * to reflowable books, and they reload the page once it is initialized. Listener setters supply
 * the objects that posted tasks call back into: pageLoader for highlight and search results,
 * navigator for load states, and bridge, which gates removeFromCache.
 */
package app.reader;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.ViewGroup;

import java.util.Iterator;

public class ReaderView extends EpubPageView {

	public ReaderView(Context context) {
		super(context);
	}

	/**
	 * Ignored for fixed-layout books. Before initialization the name is only stored; after it, the
	 * page reloads to lay out again.
	 */
	public void setFontName(String name) {
		if (!fixedLayout) {
			fontName = name;

			if (initialized) {
				reload();
			}
		}
	}

	@Override
	public void changeBackground(int color) {
		super.changeBackground(color);
	}

	/**
	 * Only records the colour that getPageBackground returns; it does not call the superclass, so
	 * the View's own background stays unchanged.
	 */
	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	public void reload() {
		super.reload();
	}

	@Override
	public void refreshViews() {
		super.refreshViews();
	}

	@Override
	public void setBrightness(int brightness) {
		super.setBrightness(brightness);
	}

	@Override
	public int getTotalPages() {
		return super.getTotalPages();
	}

	@Override
	public void loadNextChapter() {
		super.loadNextChapter();
	}

	@Override
	public void gotoPreviousPage() {
		super.gotoPreviousPage();
	}

	@Override
	public boolean hasRightPageShown() {
		return super.hasRightPageShown();
	}

	@Override
	public boolean isLeftPageShown() {
		return super.isLeftPageShown();
	}

	@Override
	public void gotoNextPage() {
		super.gotoNextPage();
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
	}

	@Override
	public void adjustOrientation() {
		super.adjustOrientation();
	}

	@Override
	public void restoreOrientation() {
		super.restoreOrientation();
	}

	@Override
	public void gotoPageByHighlight(PageInfo highlight) {
		super.gotoPageByHighlight(highlight);
	}

	@Override
	public void handleLink(PageInfo2 link) {
		super.handleLink(link);
	}

	@Override
	public boolean isValidLicense() {
		return super.isValidLicense();
	}

	@Override
	public void openSearchHit(SearchResult searchResult, int currentPageIndex) {
		super.openSearchHit(searchResult, currentPageIndex);
	}

	@Override
	public void markHighlight(PageInfo range, String text) {
		super.markHighlight(range, text);
	}

	@Override
	public void resetToNormal() {
		super.resetToNormal();
	}

	@Override
	public int getChromeVersion() {
		return super.getChromeVersion();
	}

	@Override
	public boolean canScrollPage() {
		return super.canScrollPage();
	}

	@Override
	public void setTouchListener(ResourceResolver listener) {
		super.setTouchListener(listener);
	}

	@Override
	public void turnLeft() {
		super.turnLeft();
	}

	@Override
	public void turnRight() {
		super.turnRight();
	}

	@Override
	public boolean isFinished() {
		return super.isFinished();
	}

	@Override
	public void setPageTurnMode(PageTurnMode mode) {
		super.setPageTurnMode(mode);
	}

	@Override
	public String elementNameAt(int px, int py) {
		return super.elementNameAt(px, py);
	}

	@Override
	public int pageForOffset(int offset) {
		return super.pageForOffset(offset);
	}

	@Override
	public int pageAtOffset(int offset) {
		return super.pageAtOffset(offset);
	}

	@Override
	public int getStartOffset() {
		return super.getStartOffset();
	}

	@Override
	public PageInfo3 getCurrentPosition() {
		return super.getCurrentPosition();
	}

	@Override
	public PageInfo3 getPositionAt(double saved) {
		return super.getPositionAt(saved);
	}

	@Override
	public ChapterItem getPageInfo(int index) {
		return super.getPageInfo(index);
	}

	@Override
	public void fillTtsRects(PageInfo highlight) {
		super.fillTtsRects(highlight);
	}

	/**
	 * Writes horizontalLayout rather than a field named after the setter; several setters below
	 * also write fields under other names.
	 */
	public void setBookmarked(boolean bookmarked) {
		horizontalLayout = bookmarked;
	}

	public void setLandscape(boolean landscape) {
		scrollPending = landscape;
	}

	public void setDoublePaged(boolean doublePaged) {
		this.doublePaged = doublePaged;
	}

	/**
	 * Writes the same fontName as setFontName, but skips the fixedLayout check and the reload.
	 */
	public void setTitle(String s) {
		fontName = s;
	}

	/**
	 * Writes fontSize directly, with no fixedLayout check and no reload, unlike setFontSize.
	 */
	public void setBookWidth(int i) {
		fontSize = i;
	}

	public void setBookHeight(int i) {
		bookHeight = i;
	}

	public void setReadyForResize(boolean b) {
		isReadyForResize = b;
	}

	public void setCoverPage(boolean coverPage) {
		this.coverPage = coverPage;
	}

	/**
	 * The scrollDisabled value set here is what hasRightPage returns.
	 */
	public void setFlipping(boolean flipping) {
		scrollDisabled = flipping;
	}

	/**
	 * Until bridge is set, removeFromCache does nothing.
	 */
	public void setListener(PageRenderer listener) {
		bridge = listener;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public void setBookKey(String bookKey) {
		this.bookKey = bookKey;
	}

	/**
	 * Returns the pageTotal field directly, while getTotalPages defers to the superclass.
	 */
	@Override
	public int getPageTotal() {
		return pageTotal;
	}

	public void setFontWeightDirect(int i) {
		fontWeight = i;
	}

	public void setPageCollectionView(PageListener3 collectionView) {
		pageCollectionView = collectionView;
	}

	public void setTextSource(ReaderController textSource) {
		this.textSource = textSource;
	}

	public void setSearchActive(boolean searchActive) {
		this.searchActive = searchActive;
	}

	public void setPaused(boolean paused) {
		isVerticalScroll = paused;
	}

	public void setPaginationListener(PageListener listener) {
		paginationListener = listener;
	}

	public void setContentProvider(PageRectListener provider) {
		pageLoader2 = provider;
	}

	public void setPagingOffset(double pagingOffset) {
		this.pagingOffset = pagingOffset;
	}

	/**
	 * navigator is what ReaderItemTask reports load states to.
	 */
	public void setRenderer(StateListener renderer) {
		navigator = renderer;
	}

	public void setVisibleFlag(boolean visibleFlag) {
		this.visibleFlag = visibleFlag;
	}

	public void setFullscreen2(boolean fullscreen2) {
		this.fullscreen2 = fullscreen2;
	}

	public void setZoom(double zoom) {
		this.zoom = zoom;
	}
	
	/**
	 * Saves the highlight through the superclass, then posts LayoutRefreshTask 300 ms later. new
	 * Handler() binds to the calling thread's Looper, so the call must come from a thread that has
	 * one.
	 */
	public void showMessage(int offset, String text) {
		super.saveHighlight(offset, text);
		new Handler().postDelayed(new LayoutRefreshTask(this), 300L);
	}
	
	/**
	 * Same rule as setFontName: ignored for fixed layouts, and it reloads only once initialized.
	 */
	public void setFontSize(int newSize) {
		if (!fixedLayout) {
			fontSize = newSize;

			if (initialized) {
				reload();
			}
		}
	}
	
	/** Line height in percent of the font size (0: the book's own); like setFontSize it reloads. */
	public void setLineHeight(int percent) {
		if (!fixedLayout) {
			lineHeight = percent;

			if (initialized) {
				reload();
			}
		}
	}

	/** The font size the pages are laid out with (0: the book's own). */
	public int getFontSize() {
		return fontSize;
	}

	/** The line height the pages are laid out with (0: the book's own). */
	public int getLineHeight() {
		return lineHeight;
	}

	/** The colour of the pages (changeBackground). */
	public int getPageBackground() {
		return backgroundColor;
	}

	/** The font family the pages are laid out with ("": the book's own). */
	public String getFontName() {
		return fontName;
	}

	public void setFontWeight(int newWeight) {
		if (!fixedLayout) {
			fontWeight = newWeight;

			if (initialized) {
				reload();
			}
		}
	}

	/**
	 * Does nothing until bridge is set. ChapterAddTask is only queued here, so the rects matching
	 * view are already removed when the task runs on the calling thread's Looper.
	 */
	public void removeFromCache(PageInfo view) {
		if (bridge != null) {
      new Handler().post(new ChapterAddTask(this, view));
			// Removing through the iterator avoids ConcurrentModificationException while walking
			// the rects.
			for (Iterator<TextRegion> it = chapterCollection.rects.iterator(); it.hasNext(); ) {
				if (it.next().highlight.sameLayout(view)) {
					it.remove();
				}
			}
			// postInvalidate may be called from any thread; both views redraw on the UI thread.
			leftShadowView.postInvalidate();
			backPageView.postInvalidate();
			super.refreshViews();
		}
	}

	/**
	 * Returns epubParser itself, which other code here checks for null before use.
	 */
	public EpubParser getPageCache() {
		return epubParser;
	}

	@Override
	public boolean isDoublePaged() {
		return doublePaged;
	}

	/**
	 * Null when collectItems finds no rect for search; otherwise the bounds of the last one.
	 */
	public Rect getLastPageRect(PageInfo search) {
		HighlightRectList hits = collectItems(search);
		return hits.size() == 0 ? null : hits.get(hits.size() - 1).toRect();
	}

	/**
	 * Returns scrollDisabled, the flag that setFlipping writes.
	 */
	@Override
	public boolean hasRightPage() {
		return scrollDisabled;
	}

	/**
	 * Requires epubParser to be set; returns its toc.
	 */
	public PageList getPageInfo2() {
		return epubParser.toc;
	}

	/**
	 * Spine item count, the same total that getProgressRatio divides by; requires epubParser to be
	 * set.
	 */
	public int getPageCount3() {
		return epubParser.spine.size();
	}

	/**
	 * Height of the spine item at pos, looked up through getPageInfo.
	 */
	public int getPageHeightAt(int pos) {
		return getPageHeight(getPageInfo(pos));
	}

	// position within the whole book as a fraction of the spine size
	public double getProgressRatio(int offset) {
		// A missing parser or spine gives 0, as does a zero page height or an empty spine.
		if (epubParser != null && epubParser.spine != null) {
			int pageIndex = pageForOffset(offset);
			int pageOffset = pageAtOffset(offset);
			int pageHeight = getPageHeightAt(pageIndex);
			int totalPages = epubParser.spine.size();
			double ratio = 0.0D;
			if (pageHeight != 0 && totalPages != 0) {
				// The cast keeps the division fractional. Example: pageIndex 2, pageOffset 300 and
				// height 1200 in a 10-item spine give (2 + 0.25) / 10 = 0.225.
				ratio = (pageIndex + (double) pageOffset / pageHeight) / totalPages;
			}

			return ratio;
		} else {
			return 0.0D;
		}
	}

	/**
	 * Null when collectItems finds no rect for search; otherwise the bounds of the first one.
	 */
	public Rect getFirstPageRect(PageInfo search) {
		HighlightRectList hits = collectItems(search);
		return hits.size() == 0 ? null : hits.get(0).toRect();
	}

	/**
	 * Returns fixedLayout.
	 */
	public boolean isBusy() {
		return fixedLayout;
	}
	
	/**
	 * BackgroundTouchListener reads this flag; taps on the page edges turn pages only while it is
	 * true.
	 */
	public void setPageFlag(boolean flag) {
		isFullScreen = flag;
	}

	/**
	 * Reads the flag written by setPageFlag.
	 */
	@Override
	public boolean isFullscreen() {
		return isFullScreen;
	}

	/**
	 * pageLoader receives the results that DisplayRefreshTask and DisplayUpdateTask deliver.
	 */
	public void setContentListener(ContentListener listener) {
		pageLoader = listener;
	}

}
