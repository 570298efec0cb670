/*
 * Second stage of a page turn, posted by ScrollTask. It scrolls the reader and stamps lastUpdate,
 * and for modes other than Curl it nudges the web view 100 pixels and back and calls goToPage for
 * currentPage2. It then restarts the auto timer, clears the selection and gesture flags, and may
 * rebuild page links or start paging or scanning. Finally it posts an ActivationResetTask after
 * pageIndexOffset.
 */
package app.reader;

import android.os.Handler;

class ScrollStepTask
  implements Runnable
{
  ScrollStepTask(ScrollTask host)
  {
    this.host = host;
  }
  
  public void run()
  {
    EpubPageView reader = host.host;
    reader.doScroll();
    reader.webView.lastUpdate = java.lang.System.currentTimeMillis();
    reader.leftShadowView.enabled = true;
    if (reader.lastAction == 8)
    {
      reader.hideCover();
      EpubPageView.clearSelectionFlag(reader);
    }
    if (reader.pageTurnMode != PageTurnMode.Curl)
    {
        // The nudge runs vertically when hasRightPageShown is true and horizontally otherwise.
        if (reader.hasRightPageShown()) {
            reader.webView.scrollBy(0, 100);
            reader.webView.scrollBy(0, -100);
        } else {
            reader.webView.scrollBy(100, 0);
            reader.webView.scrollBy(-100, 0);
        }
    }
    reader.startAutoTimer();
    if (reader.pageTurnMode != PageTurnMode.Curl) {
      reader.goToPage(reader.currentPage2);
    }
    reader.isSelecting = false;
    reader.isGestureEnabled = false;
    if (reader.hasNextSpread) {
      reader.buildPageLinks();
    }
    if (!reader.fixedLayout)
    {
        if (reader.textSource != null) {
            if (reader.scrollDisabled) {
                reader.startPaging();
            } else {
                if (!reader.isAllPagesReady())
                    if (reader.hasTouched) {
                        reader.startScan();
                    }
            }
        }
    }
    new Handler().postDelayed(new ActivationResetTask(this), reader.pageIndexOffset);
  }
  final ScrollTask host;
}
