/*
 * Asks the reader for a curl bitmap only when the web view's pageWidth is under 30, curl is ready
 * and the reader is in portrait.
 */
package app.reader;

class PlayCheckTask
  implements Runnable
{
    final WebViewDelayTask task;

  PlayCheckTask(WebViewDelayTask task)
  {
      this.task = task;
  }
  
  public void run()
  {
    if ((task.webView.pageWidth < 30) && (EpubPageView.isCurlReady(task.reader)) && (task.reader.isPortrait()))
    {
        task.reader.getCurlBitmap(true);
    }
  }
}
