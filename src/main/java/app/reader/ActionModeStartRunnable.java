package app.reader;

import android.os.Handler;

/**
 * Runs 250 ms after the WebView started its own text selection: the page script is asked to
 * watch the selection (startCheckSelection) and to signal it with "systemevent:selection".
 */
class ActionModeStartRunnable implements Runnable {
    final EpubPageView reader;

    ActionModeStartRunnable(EpubPageView reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        if (this.reader.isSelecting && this.reader.webView != null) {
            new Handler().post(new SelectionCheckTask(this.reader, this.reader.webView));
        }
    }
}
