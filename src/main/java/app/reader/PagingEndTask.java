package app.reader;

import android.webkit.WebView;

/**
 * Runs on the UI thread after the page script reported "systemevent:pagingEnd": the chapter in
 * the view is laid out in pages; the URL carries their number.
 */
class PagingEndTask implements Runnable {
    final PageWebViewClient client;
    final WebView webView;
    final String url;

    PagingEndTask(PageWebViewClient client, WebView webView, String url) {
        this.client = client;
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void run() {
        // a late signal of a view that no longer shows the chapter is dropped
        if (this.client.reader.webView == this.webView) {
            this.client.reader.onChapterPaged((ReaderWebView) this.webView, this.url);
        }
    }
}
