/*
 * Handles the script's reply to a caret query. The reply is parsed into a caret, which is copied
 * into dragCaret; pressPoint is copied instead when parsing gives null. The view is redrawn only
 * when a swipe mode is active, and the host then extracts the current text again.
 */
package app.reader;

import android.webkit.ValueCallback;

class PageRefreshCallback implements ValueCallback {
    final CaretView widget;

    PageRefreshCallback(CaretView widget) {
        this.widget = widget;
    }

    @Override
    public void onReceiveValue(Object obj) {
        String value = (String) obj;
        try {
            HitRegion caret = widget.reader.parseCaret(value);
            if (caret != null) {
                widget.dragCaret.copyFrom(caret);
            } else {
                widget.dragCaret.copyFrom(widget.pressPoint);
            }
            if (widget.mode != SwipeDirection.NONE) {
                widget.refreshCaretFlags();
                widget.invalidate();
                widget.postInvalidate();
            }
            Finishable reader = widget.host;
            if (reader != null) {
                ((EpubPageView) reader).extractCurrentText();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
