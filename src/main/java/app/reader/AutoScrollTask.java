/*
 * TimerTask that, on each tick, shows the page that is ready and then checks whether to prefetch
 * more.
 */
package app.reader;

import java.util.TimerTask;

class AutoScrollTask extends TimerTask {
	final EpubPageView page;

	AutoScrollTask(EpubPageView page) {
		this.page = page;
	}

	@Override
	public void run() {
		EpubPageView.switchToReadyPage(page);
		EpubPageView.checkPrefetch(page);
	}
}
