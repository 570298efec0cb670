/*
 * Logs a selection alert's text and passes it to EpubPageView.processCheckSelection, but only when
 * the alert came from the reader's current web view and that view is marked scanned.
 */
package app.reader;

import android.webkit.WebView;

class SelectionTask
  implements Runnable
{
  final SelectionChromeClient listener;
  final WebView               webView;
  final String text;
  
  SelectionTask(SelectionChromeClient listener, WebView webView, String text)
  {
    this.listener = listener;
    this.webView = webView;
    this.text = text;
  }
  
  public void run()
  {
      if ((listener.reader.webView == webView) && listener.reader.webView.scanned) {
        listener.reader.logDebug(text);
        EpubPageView.processCheckSelection(listener.reader, text);
      }
  }
}
