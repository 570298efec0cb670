/*
 * Third step of the scroll chain: reaches the reader through the two earlier tasks, scrolls by 60%
 * of maxScroll and posts DelayedZoomTask to run 5 ms later.
 */
package app.reader;

import android.os.Handler;

class ProgressTask2 implements Runnable {
    final ScrollStepTask3 task;
    ProgressTask2(ScrollStepTask3 task) {
        this.task = task;
    }

    @Override
    public void run() {
        EpubPageView reader = this.task.task.reader;
        reader.scrollByPixels((int) (reader.maxScroll * 0.6000000238418579));
        new Handler().postDelayed(new DelayedZoomTask(this), 5L);
    }
}
