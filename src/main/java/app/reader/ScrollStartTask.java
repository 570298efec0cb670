package app.reader;

import android.os.Handler;

/**
 * Head of the scroll nudge (ScrollDownTask -> ScrollUpTask -> ScrollStepTask2 -> TouchEndTask):
 * scrolls the page back by a fifth of maxScroll, then walks back page by page, which makes the
 * WebView lay out the columns before the left page is shown.
 */
class ScrollStartTask implements Runnable {
    final EpubPageView reader;

    ScrollStartTask(EpubPageView reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        this.reader.scrollByPixels((int) (-this.reader.maxScroll * 0.2f));
        new Handler().postDelayed(new ScrollDownTask(this), 10);
    }
}
