/*
 * Scrolls the reader back by 40% of maxScroll (for example -400 when it is 1000), then posts
 * ScrollUpTask after 10 ms.
 */
package app.reader;

import android.os.Handler;

class ScrollDownTask implements Runnable
{
    final ScrollStartTask owner;

    ScrollDownTask(final ScrollStartTask owner1){ owner = owner1;}

    @Override
    public void run() {
        owner.reader.scrollByPixels((int)(-owner.reader.maxScroll * 0.4f));
        new Handler().postDelayed(new ScrollUpTask(this), 10);
    }
}
