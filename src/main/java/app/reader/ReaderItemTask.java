/*
 * Runnable that passes the LoadState captured at construction to navigator.onStateChanged.
 */
package app.reader;

class ReaderItemTask implements Runnable {
	final EpubPageView page;
	final LoadState state;

	ReaderItemTask(EpubPageView page, LoadState state) {
		this.page = page;
		this.state = state;
	}

	@Override
	public void run() {
		page.navigator.onStateChanged(state);
	}
}
