/*
 * Runnable that runs startCheckSelection() in its web view and hands the result to a
 * SelectionCheckCallback that refers back to this task.
 */
package app.reader;

class SelectionCheckTask implements Runnable
{
    final ReaderWebView webView;
    final EpubPageView  reader;

    SelectionCheckTask(final EpubPageView reader1,final ReaderWebView webView1){ reader = reader1; webView = webView1;}

    @Override
    public void run() {
        webView.evaluateJavascript("startCheckSelection();", new SelectionCheckCallback(this));
    }
}
