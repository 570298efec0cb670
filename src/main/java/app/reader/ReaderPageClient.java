/*
 * WebViewClient that calls postProcessScan once a page finishes loading and passes URLs containing
 * "systemevent" to processScanEvent. Both casts need a ReaderWebView. It returns true for every
 * URL, so the WebView itself never follows a navigation.
 */
package app.reader;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ReaderPageClient extends WebViewClient {
    final EpubPageView reader;

    ReaderPageClient(EpubPageView reader) {
        super();
        this.reader = reader;
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        EpubPageView.postProcessScan(this.reader, (ReaderWebView) webView);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        if (str.contains("systemevent")) {
            this.reader.processScanEvent((ReaderWebView) webView, str);
            return true;
        }
        return true;
    }
}
