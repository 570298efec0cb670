/*
 * TimerTask that calls processScanLoading on the Timer's own thread.
 */
package app.reader;

import java.util.TimerTask;

class ReaderTimerTask extends TimerTask {
	final EpubPageView page;

	ReaderTimerTask(EpubPageView page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.processScanLoading();
	}
}
