package app.reader;

/**
 * Asks the page script for the facts of the page shown (getPageInformation); ContentReadCallback
 * stores them in the reader's position and reports the page move.
 */
class ContentReadTask implements Runnable {
    final PageWebViewClient owner;

    ContentReadTask(PageWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        EpubPageView reader = this.owner.reader;
        if (reader.webView == null) return;
        reader.webView.evaluateJavascript("getPageInformation(" + reader.currentPage2 + ")", new ContentReadCallback(this));
    }
}
