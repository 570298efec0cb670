/*
 * Timer tick that, once the reader is initialized with no search or load pending, copies the
 * emptyPages entry at pageSwitchCount into scanCount and posts pendingRunnable2; past the last
 * entry it calls stopPaging.
 */
package app.reader;

import java.util.TimerTask;

class PageTimerTask extends TimerTask {
	final EpubPageView host;
	PageTimerTask(EpubPageView host) {
		this.host=host;
	}
	@Override
	public void run() {
		if (!host.initialized)
			return;
		if(host.isSearchPending)
			return;
		if(host.isLoadingPending)
			return;
		int next = host.pageSwitchCount;
		if (next >= host.emptyPages.size()) {
			host.stopPaging();
		} else {
			int newPage = host.emptyPages.get(next);
			host.scanCount = newPage;
			host.bridgeHandler.postDelayed(host.pendingRunnable2, 1);
			host.pageSwitchCount = next + 1;
		}
	}
}
