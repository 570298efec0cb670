/*
 * Caches pages around the current page when the reader is initialized and no search or finalizing
 * is pending. It then clears isFinalizing and schedules PageTurnNextTask after delayMs.
 */
package app.reader;

import android.os.Handler;

class PageTurnTask implements Runnable {
    final EpubPageView reader;
    final int delayMs;

    PageTurnTask(EpubPageView epubPageView, int delayMs) {
        this.reader = epubPageView;
        this.delayMs = delayMs;
    }

    @Override
    public void run() {
        EpubPageView epubPageView = this.reader;
        if (epubPageView.initialized && !epubPageView.isSearchPending && !epubPageView.isFinalizing) {
            epubPageView.cachePages(epubPageView.currentPage2);
        }
        this.reader.isFinalizing = false;
        new Handler().postDelayed(new PageTurnNextTask(this), delayMs);
    }
}
