/*
 * Second link in the shakeLayout chain: it calls shakeLayout on RepeatTask's owner, then posts
 * RepeatTask2 4000 ms later.
 */
package app.reader;

import android.os.Handler;

class ScheduledTask implements java.lang.Runnable {

    final RepeatTask owner;

    ScheduledTask(RepeatTask outer) {
        owner = outer;
    }

    @Override
    public void run() {
        owner.owner.shakeLayout();
        new Handler().postDelayed(new RepeatTask2(this),4000);
    }
}
