/*
 * Third link in the chain: it calls shakeLayout on the view reached through ScheduledTask and
 * RepeatTask, then posts RepeatTask3.
 */
package app.reader;

import android.os.Handler;

class RepeatTask2 implements java.lang.Runnable{
    final ScheduledTask owner;


    RepeatTask2(ScheduledTask outer) {
        owner = outer;
    }

    @Override
    public void run() {
        owner.owner.owner.shakeLayout();
        new Handler().postDelayed(new RepeatTask3(this),4000);
    }

}
