/*
 * Runs the owner's scrollFallback on the given view, then requests a redraw with postInvalidate,
 * which may be called from any thread.
 */
package app.reader;

class WebViewRefresh implements java.lang.Runnable{
    final EpubPageView owner;
    final ReaderWebView view;

    WebViewRefresh(EpubPageView outer, ReaderWebView webview) {
        owner = outer;
        view = webview;
    }

    @Override
    public void run() {
        owner.scrollFallback(view);
        view.postInvalidate();
    }
}
