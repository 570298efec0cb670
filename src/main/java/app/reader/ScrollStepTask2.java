/*
 * Last scroll step: moves the reader back by 80% of maxScroll (for example -800 when it is 1000),
 * then posts a TouchEndTask after 25 ms.
 */
package app.reader;

import android.os.Handler;

class ScrollStepTask2 implements Runnable
{
    final ScrollUpTask owner;

    ScrollStepTask2(final ScrollUpTask owner1){ owner = owner1;}

    @Override
    public void run() {
        owner.owner.owner.reader.scrollByPixels((int)(owner.owner.owner.reader.maxScroll *(-0.8f)));
        new Handler().postDelayed(new TouchEndTask(this), 25);
    }
}
