/*
 * Runnable that hands the page to the static EpubPageView.startRotation2, after a null check.
 */
package app.reader;

import java.util.Objects;

class ReaderLayoutTask implements Runnable {
	final EpubPageView page;

	ReaderLayoutTask(EpubPageView page) {
		this.page = page;
	}

	@Override
	public void run() {
		Objects.requireNonNull(page);
		EpubPageView.startRotation2(page);
	}
}
