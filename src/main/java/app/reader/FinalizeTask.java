/*
 * Dumps the host's highlights, logs its chapterCollection size, then finishes the page load unless
 * the left page is shown.
 */
package app.reader;

class FinalizeTask implements Runnable {
	final EpubPageView host;
	FinalizeTask(EpubPageView host) {
		this.host=host;
	}
	@Override
	public void run() {
		EpubPageView.dumpHighlights(host);
		host.logDebug("runFinal #2 this.highlightRects.size() " + host.chapterCollection.size());
		if(!host.isLeftPageShown())
			host.finishPageLoad();
	}
}
