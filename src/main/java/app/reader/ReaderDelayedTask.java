/*
 * Runnable that calls processRotation and swallows any Exception it throws.
 */
package app.reader;

class ReaderDelayedTask implements Runnable {
	final EpubPageView page;

	ReaderDelayedTask(EpubPageView page) {
		this.page = page;
	}

	@Override
	public void run() {
		try {
			page.processRotation();
		} catch (Exception e) {
		}

	}
}
