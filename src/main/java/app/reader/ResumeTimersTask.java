/*
 * Runnable that, when run, calls resumeTimers on its stored web view.
 */
package app.reader;

class ResumeTimersTask implements Runnable {
    final ReaderWebView      webView;
    final EpubPageView reader;
    ResumeTimersTask(EpubPageView reader, ReaderWebView webView) {this.reader=reader;this.webView=webView;}
    public void run() { this.webView.resumeTimers(); }
}
