/*
 * Runnable that passes highlighted text to pageLoader.onHighlight at the caret start, converted to
 * screen coordinates.
 */
package app.reader;

class DisplayRefreshTask implements Runnable {
	final EpubPageView page;
	final String text;

	DisplayRefreshTask(EpubPageView page, String text) {
		this.page = page;
		this.text = text;
	}

	@Override
	public void run() {
		page.pageLoader.onHighlight(page.toScreenX(page.caretStartX),
				page.toScreenY(page.caretStartY), text);
	}
}
