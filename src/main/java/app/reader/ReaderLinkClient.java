/*
 * WebViewClient that calls postProcessForSearch with the URL once a page finishes loading. On
 * every navigation it focuses jsWebView, passes URLs containing "systemevent" to onPagingEnd, and
 * returns true for every URL so the WebView never loads any of them itself.
 */
package app.reader;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ReaderLinkClient extends WebViewClient {
    final EpubPageView reader;

    ReaderLinkClient(EpubPageView reader) {
        super();
        this.reader = reader;
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        EpubPageView.postProcessForSearch(this.reader, str);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        this.reader.jsWebView.requestFocus();
        if (str.contains("systemevent")) {
            this.reader.onPagingEnd(str);
            return true;
        }
        return true;
    }
}
