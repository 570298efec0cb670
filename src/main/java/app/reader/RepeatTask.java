/*
 * Starts a chain of four shakeLayout calls, 4000 ms apart: now, then through ScheduledTask,
 * RepeatTask2 and RepeatTask3.
 */
package app.reader;

import android.os.Handler;

class RepeatTask implements java.lang.Runnable{
    final EpubPageView owner;

    RepeatTask(EpubPageView outer) {
        owner = outer;
    }

    @Override
    public void run() {
        owner.shakeLayout();
        new Handler().postDelayed(new ScheduledTask(this),4000);
    }
}
