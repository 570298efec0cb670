/*
 * Web view client that turns the pages' systemevent URLs into work posted on a Handler, and runs
 * setup after each page finishes loading. Every navigation is intercepted:
 * shouldOverrideUrlLoading returns true on all paths, so the web view never loads a URL itself.
 * Events are matched by substring in a fixed order, and a URL that matches none goes to
 * WebViewInjectTask. Load errors appear as a short toast.
 */
package app.reader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class PageWebViewClient extends WebViewClient {
    final EpubPageView reader;

    PageWebViewClient(EpubPageView epubPageView) {
        this.reader = epubPageView;
    }

    @Override
    public void onLoadResource(WebView webView, String str) {
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        // Pages whose URL contains fixZoomRate or about:blank skip setup. For all other pages, the
        // init script runs before post-processing.
        if (!str.contains("fixZoomRate") && !str.contains("about:blank")) {
            ReaderWebView webView2 = (ReaderWebView) webView;
            EpubPageView.applyInitScript(this.reader, webView2);
            EpubPageView.postProcessPage(this.reader, webView2);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        Toast.makeText(this.reader.getContext(), "Error " + description, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        Handler handler;
        Runnable runnable;
        // Branch order matters: a URL that contains several event names is handled only by the
        // first branch that matches.
        if (str.contains("systemevent:pagingEnd")) {
            handler = new Handler();
            runnable = new PagingEndTask(this, webView, str);
        } else if (str.contains("systemevent:link")) {
            // Link events are acted on only while the page is not visible. The URL is kept in
            // lastSelection for ReaderStartTask, which runs 100 ms later.
            if (!this.reader.isPageVisible) {
                this.reader.lastSelection = str;
                new Handler().postDelayed(new ReaderStartTask(this), 100);
            }
            return true;
        } else if (str.contains("systemevent:msg")) {
            new Handler().post(new ChapterLoadTask(this, str));
            return true;
        } else if (str.contains("systemevent:scroll")) {
            new Handler().post(new EmptyTask(this));
            return true;
        } else if (str.contains("systemevent:click")) {
            new Handler().post(new ChapterOpenTask(this, str));
            return true;
        } else {
            if (str.contains("systemevent:selection")) {
                handler = new Handler();
                runnable = new WebViewEvalTask(this, webView, str);
            } else {
                handler = new Handler();
                runnable = new WebViewInjectTask(this, webView, str);
            }
        }
        // Only the pagingEnd, selection and fallback branches reach this shared post; every other
        // branch posts its own task and returns.
        handler.post(runnable);
        return true;
    }
}
