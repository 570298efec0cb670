/*
 * Clears the page view's isPageChanging flag, which it reaches through the scroll step task's host
 * chain. It then logs the page count, chapter index, load state and page width for debugging.
 */
package app.reader;

class ActivationResetTask implements Runnable {
    final ScrollStepTask holder;

    ActivationResetTask(ScrollStepTask task) {
        this.holder = task;
    }

    @Override
    public void run() {
        EpubPageView epubPageView = this.holder.host.host;
        epubPageView.isPageChanging = false;
        epubPageView.logDebug(new StringBuilder("isActivating is set to false and numberOfPages ").append(epubPageView.totalPages)
                .append(" for chapterIndex  ").append(epubPageView.getCurrentChapter()).append(" webView is loaded ")
                .append(epubPageView.webView.loaded).append(" webView.numberOfPages ").append(epubPageView.webView.pageWidth).toString());
    }
}
