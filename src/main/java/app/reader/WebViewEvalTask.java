/*
 * Passes the stored script string to processCheckSelection, but only if the web view it came from
 * is still the reader's current one; replies from a replaced view are dropped.
 */
package app.reader;

import android.webkit.WebView;

class WebViewEvalTask implements Runnable {
    final PageWebViewClient holder;
    final WebView view;
    final String script;
    WebViewEvalTask(PageWebViewClient holder, WebView view, String script) {
        this.holder = holder;
        this.view = view;
        this.script = script;
    }

    @Override
    public void run() {
        EpubPageView reader = holder.reader;
        if (reader.webView == view) {
            EpubPageView.processCheckSelection(reader, script);
        }
    }
}
