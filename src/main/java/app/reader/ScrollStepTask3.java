/*
 * Second step of the scroll chain: scrolls by 40% of maxScroll, then posts ProgressTask2 to run 5
 * ms later on the current thread's looper.
 */
package app.reader;

import android.os.Handler;

class ScrollStepTask3 implements Runnable {
    final ProgressTask task;

    ScrollStepTask3(ProgressTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        EpubPageView reader = this.task.reader;
        reader.scrollByPixels((int) (reader.maxScroll * 0.4000000059604645));
        new Handler().postDelayed(new ProgressTask2(this), 5L);
    }
}
