/*
 * Runnable that passes a search hit's text to pageLoader.onSearchResult at the caret start,
 * converted to screen coordinates.
 */
package app.reader;

class DisplayUpdateTask implements Runnable {
	final EpubPageView page;
	final String text;

	DisplayUpdateTask(EpubPageView page, String text) {
		this.page = page;
		this.text = text;
	}

	@Override
	public void run() {
		page.pageLoader.onSearchResult(page.toScreenX(page.caretStartX),
				page.toScreenY(page.caretStartY), text);
	}
}
