/*
 * Runnable that calls applyPageIndex on the page.
 */
package app.reader;

class ReaderPageTask implements Runnable {
	final EpubPageView page;

	ReaderPageTask(EpubPageView page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.applyPageIndex();
	}
}
