/*
 * Sends a synthetic ACTION_UP at cursorPx and a third of the view height to backgroundView and
 * redraws it. It then schedules ResetStateTask 110 ms later on the current thread's looper; a null
 * event skips only the dispatch.
 */
package app.reader;

import android.os.Handler;
import android.view.MotionEvent;

class TouchRepeatTask implements Runnable {
    final EpubPageView reader;
    TouchRepeatTask(EpubPageView self) {
        this.reader = self;
    }

    @Override
    public void run() {
        MotionEvent ev = reader.buildTouchEvent(reader.cursorPx, reader.getHeight() / 3, MotionEvent.ACTION_UP);
        if (ev != null) {
            reader.backgroundView.handleTouch(ev);
        }
        reader.backgroundView.invalidate();
        new Handler().postDelayed(new ResetStateTask(this), 110);
    }
}
