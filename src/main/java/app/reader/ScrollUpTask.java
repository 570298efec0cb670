/*
 * Scrolls the reader back by 60% of maxScroll (for example -600 when it is 1000), then posts
 * ScrollStepTask2 after 10 ms.
 */
package app.reader;

import android.os.Handler;

class ScrollUpTask implements Runnable
{
    final ScrollDownTask owner;

    ScrollUpTask(final ScrollDownTask owner1){ owner = owner1;}

    @Override
    public void run() {
        owner.owner.reader.scrollByPixels((int)(-owner.owner.reader.maxScroll * 0.6f));
        new Handler().postDelayed(new ScrollStepTask2(this), 10);
    }
}
