/*
 * Calls the reader's followLink with the stored string, but only if the originating web view is
 * still the reader's current one; otherwise it does nothing.
 */
package app.reader;

import android.webkit.WebView;

class WebViewInjectTask implements Runnable {
    final PageWebViewClient holder;
    final WebView view;
    final String script;
    WebViewInjectTask(PageWebViewClient holder, WebView view, String script) {
        this.holder = holder;
        this.view = view;
        this.script = script;
    }

    @Override
    public void run() {
        EpubPageView reader = holder.reader;
        if (reader.webView == view) {
            reader.followLink(script);
        }
    }
}
