/*
 * First step of a scroll chain: scrolls by 20% of maxScroll, then posts ScrollStepTask3 to run 5
 * ms later on the current thread's looper.
 */
package app.reader;

import android.os.Handler;

class ProgressTask implements Runnable {
    final EpubPageView reader;

    ProgressTask(EpubPageView reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        this.reader.scrollByPixels((int) (this.reader.maxScroll * 0.20000000298023224));
        new Handler().postDelayed(new ScrollStepTask3(this), 5L);
    }
}
