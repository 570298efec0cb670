/*
 * Marks the web view as scanned, which lets SelectionTask act on its alerts, then posts a
 * PlayCheckTask after delayMs milliseconds.
 */
package app.reader;

import android.os.Handler;

class WebViewDelayTask
  implements Runnable
{
  final EpubPageView       reader;
  final ReaderWebView      webView;
  final long    delayMs;
  
  WebViewDelayTask(EpubPageView reader, ReaderWebView webView, long delayMs)
  {
    this.reader = reader;
    this.webView  = webView;
    this.delayMs      = delayMs;
  }
  
  public void run()
  {
    this.webView.scanned = true;
    new Handler().postDelayed(new PlayCheckTask(this), delayMs);
  }
}
