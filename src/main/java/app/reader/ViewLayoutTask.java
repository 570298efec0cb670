/*
 * Runnable that works out the reader's content rectangle when it runs and applies its left, top,
 * width and height to the given view.
 */
package app.reader;

import android.graphics.Rect;
import android.view.View;

class ViewLayoutTask implements Runnable {
    final EpubPageView reader;
    final View view;
    ViewLayoutTask(EpubPageView reader, View view) {
        this.reader = reader;
        this.view = view;
    }

    @Override
    public void run() {
        Rect rect = this.reader.computeContentRect();
        this.reader.setViewBounds(this.view, rect.left, rect.top, rect.width(), rect.height());
    }
}
