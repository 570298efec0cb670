/*
 * Sends a synthetic ACTION_UP touch to the background view at mid height, cursorPx in from the
 * container's right edge. It then redraws the view and, 110 ms later, runs ScrollEndTask to reset
 * the drag state.
 */
package app.reader;

import android.os.Handler;
import android.view.MotionEvent;

class ScrollTask2 implements Runnable {
    final EpubPageView reader;

    ScrollTask2(EpubPageView epubPageView) {
        this.reader = epubPageView;
    }

    @Override
    public void run() {
        MotionEvent touchEvent = this.reader.buildTouchEvent(this.reader.pageContainer2.getWidth() - this.reader.cursorPx, this.reader.pageContainer2.getHeight() / 2, MotionEvent.ACTION_UP);
        // buildTouchEvent may return null; in that case only the redraw and the delayed reset take
        // place.
        if (touchEvent != null) {
            this.reader.backgroundView.handleTouch(touchEvent);
        }
        this.reader.backgroundView.invalidate();
        new Handler().postDelayed(new ScrollEndTask(this), 110);
    }
}
