/*
 * Completes a touch that waited on a script reply. When the reply arrives, the saved MotionEvent
 * goes on to the reader's web view unless isBlockedMedia accepts the reply or the action is
 * ACTION_MOVE, so move events are never forwarded from here. Exceptions are printed.
 */
package app.reader;

import android.view.MotionEvent;
import android.webkit.ValueCallback;

class TouchReplyCallback implements ValueCallback {
    final MotionEvent event;
    final int action;
    final CaretView widget;

    TouchReplyCallback(CaretView widget, int action, MotionEvent event) {
        this.widget = widget;
        this.action = action;
        this.event = event;
    }

    @Override
    public void onReceiveValue(Object obj) {
        String value = (String) obj;
        try {
            if (!widget.reader.isBlockedMedia(value) && action != MotionEvent.ACTION_MOVE) {
                widget.reader.webView.onTouchEvent(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
