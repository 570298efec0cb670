/*
 * One-shot timer task that refreshes the reader after loading, unless the user is dragging.
 */
package app.reader;

import java.util.Timer;
import java.util.TimerTask;

class PostInvalidateTimerTask extends TimerTask {
  final EpubPageView reader;

  PostInvalidateTimerTask(EpubPageView view) {
    this.reader = view;
  }

  @Override
  public void run() {
    if (reader.allPagesLoaded)
      return;

    if (reader.isDragging)
      return;

    // postInvalidate is used because timer tasks run off the UI thread.
    reader.uiHandler.obtainMessage(1).sendToTarget();
    reader.postInvalidate();

    if (reader.allowScripts)
      reader.webView.postInvalidate();

    // Makes later runs return at the first check.
    reader.allPagesLoaded = true;

    // A task may cancel its own Timer. The field is cleared so no other code cancels it again.
    Timer idleTimer = reader.idleTimer;
    if (idleTimer != null)
      idleTimer.cancel();
    reader.allPagesLoaded = true;
    reader.idleTimer = null;
  }

}
