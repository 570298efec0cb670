/*
 * Passes the stored rect to the owner's pageLoader2 as a selection change, with null for the other
 * two arguments.
 */
package app.reader;

import android.graphics.Rect;

class RectRunnable implements java.lang.Runnable {
    final Rect rect;

    final EpubPageView owner;
    RectRunnable(EpubPageView outer, Rect rect) {
        owner = outer;
        this.rect = rect;
    }

    @Override
    public void run() {
        owner.pageLoader2.onSelectionChanged(null, this.rect, null);
    }
}
