/*
 * Rebuilds the text selection from the two carets of page.leftShadowView. It fills a PageInfo
 * range with the carets' column and row values. When isKitKatOrLater is false, it builds the
 * selection directly through buildSelectionRange. Otherwise it runs two page scripts, one for the
 * text and one for the rectangles, whose results arrive later through ChapterCallback and
 * StylesheetCallback.
 */
package app.reader;

import java.util.Locale;

public class TextSelectionHelper {
	public HighlightRectList selection;
	public EpubPageView view;
	final EpubPageView page;

	/**
	 * page supplies the carets and the WebView; view supplies the book id, the chapter and the
	 * range building.
	 */
	public TextSelectionHelper(EpubPageView p, EpubPageView v) {
		page = p;
		selection = null;
		view = v;
	}

	public void update() {
		selection = new HighlightRectList(view);
		// Each caret's column serves as the chapter and its row as the offset.
		int chapterFrom = page.leftShadowView.getStartCaret().column;
		int offsetFrom = page.leftShadowView.getStartCaret().row;
		int chapterTo = page.leftShadowView.getEndCaret().column;
		int offsetTo = page.leftShadowView.getEndCaret().row;
		PageInfo range = new PageInfo();
		range.leftMargin = view.bookId;
		range.rightMargin = view.getCurrentChapter();
		range.chapterIndex = chapterFrom;
		// chapterIndex gets the start chapter and startIndex the end chapter.
		range.startIndex = chapterTo;
		range.startOffset = offsetFrom;
		range.endOffset = offsetTo;
		// prev is the empty list created at the top of update, not the earlier selection.
		HighlightRectList prev = selection;
		if (!view.isKitKatOrLater()) {
			range.text = page.decodeJsonString(view.getPageUrl());
			selection = view.buildSelectionRange(chapterFrom, offsetFrom, chapterTo, offsetTo, false);
		} else {
			// carets must hold at least two entries.
			HitRegion[] regions = page.leftShadowView.carets;
			// Whichever caret has isFirst set opens the range, and the closing offset is one past
			// the other caret's row. First caret (2,10) and other caret (3,4) give
			// getTextByUniqueIndexes(2,10,3,5). Locale.US keeps the digits ASCII.
			String script = regions[0].isFirst ?
					String.format(Locale.US, "getTextByUniqueIndexes(%d,%d,%d,%d)",
							regions[0].column,
							regions[0].row,
							regions[1].column,
							regions[1].row + 1
					) :
					String.format(Locale.US, "getTextByUniqueIndexes(%d,%d,%d,%d)",
							regions[1].column,
							regions[1].row,
							regions[0].column,
							regions[0].row + 1
					);
			// ChapterCallback receives the script's text along with range, after update has
			// returned.
			page.webView.evaluateJavascript(script, new ChapterCallback(this, range));
			script = String.format(Locale.US, "getRects(%d,%d,%d,%d)", chapterFrom, offsetFrom, chapterTo, offsetTo);
			if (prev != null) {
				prev.rects.clear();
			}

			// StylesheetCallback fills prev, which was cleared just before, from the rectangles
			// the script returns.
			page.webView.evaluateJavascript(script, new StylesheetCallback(this, prev));
		}

	}
}
