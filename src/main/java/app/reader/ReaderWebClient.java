/*
 * WebViewClient that calls runPageScript once a page finishes loading. On every navigation it
 * focuses initWebView, passes URLs containing "systemevent" to handlePagingEnd, and returns true
 * for every URL so the WebView never loads any of them.
 */
package app.reader;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ReaderWebClient extends WebViewClient {
    final EpubPageView reader;

    ReaderWebClient(EpubPageView reader) {
        super();
        this.reader = reader;
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        EpubPageView.runPageScript(this.reader);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        this.reader.initWebView.requestFocus();
        if (str.contains("systemevent")) {
            this.reader.handlePagingEnd(str);
            return true;
        }
        return true;
    }
}
