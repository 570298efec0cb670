/*
 * Runs the page's JavaScript stopPage() in the given web view and passes the result to a
 * StopPageCallback that holds this task.
 */
package app.reader;

class StopPageTask implements Runnable {
    final EpubPageView reader;
    final ReaderWebView page;

    StopPageTask(EpubPageView epubPageView, ReaderWebView readerWebView) {
        this.reader = epubPageView;
        this.page = readerWebView;
    }

    @Override
    public void run() {
        this.page.evaluateJavascript("stopPage();", new StopPageCallback(this));
    }
}
