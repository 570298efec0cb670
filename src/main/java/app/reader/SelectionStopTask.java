/*
 * Runs stopCheckSelection() in the given script view and sends the reply to SelectionStopCallback;
 * WebView requires this call on its UI thread.
 */
package app.reader;

class SelectionStopTask implements Runnable {
    final ReaderWebView scriptView;
    final EpubPageView reader;
    SelectionStopTask(EpubPageView self, ReaderWebView sv) {
        this.reader = self;
        this.scriptView = sv;
    }

    @Override
    public void run() {
        scriptView.evaluateJavascript("stopCheckSelection();", new SelectionStopCallback(this));
    }
}
