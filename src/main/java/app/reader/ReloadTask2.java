/*
 * Shows the reader's web view and finishes the page turn. isLoadingChapter is cleared only after
 * both steps, so it stays set throughout them.
 */
package app.reader;

class ReloadTask2 implements Runnable {
    final EpubPageView reader;

    ReloadTask2(EpubPageView epubPageView) {
        this.reader = epubPageView;
    }

    @Override
    public void run() {
        EpubPageView.showWebView2(this.reader, this.reader.webView);
        this.reader.finishPageTurn();
        this.reader.isLoadingChapter = false;
    }
}
