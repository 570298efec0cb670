/*
 * Runnable that runs EpubPageView.findAllMatches for the page, after an isKitKatOrLater call.
 */
package app.reader;

class ReaderRefreshTask implements Runnable {
	final EpubPageView page;

	ReaderRefreshTask(EpubPageView page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.isKitKatOrLater();
		EpubPageView.findAllMatches(page);
	}
}
