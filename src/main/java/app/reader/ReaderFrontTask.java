/*
 * Runnable that raises backgroundView above its siblings in pageContainer2; below getChromeVersion
 * 44 it also invalidates the page view and the container.
 */
package app.reader;

import java.util.Objects;

class ReaderFrontTask implements Runnable {
	final EpubPageView page;

	ReaderFrontTask(EpubPageView page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.pageContainer2.bringChildToFront(page.backgroundView);
		Objects.requireNonNull(page);
		if (page.getChromeVersion() < 44) {
			page.invalidate();
            page.pageContainer2.invalidate();
		}

	}
}
