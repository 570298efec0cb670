/*
 * Empties pageCache via recycleAll, caches again from currentPage2, then updates the curl pages.
 */
package app.reader;

class ReaderUpdateTask implements Runnable {
	final EpubPageView host;
	ReaderUpdateTask(EpubPageView host) {
		this.host=host;
	}
	@Override
	public void run() {
		host.pageCache.recycleAll();
		host.cachePages(host.currentPage2);
		host.updateCurlPages();
	}
}
