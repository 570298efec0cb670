/*
 * First stage of a page turn. It recycles the page cache, finalizes the page, caches pages around
 * currentPage2 and clears the search and selection flags, then posts a ScrollStepTask. The delay
 * is baseDelay, or pageAnimDelay when isBusy or isDeferred is set.
 */
package app.reader;

import android.os.Handler;

class ScrollTask
  implements Runnable
{
  final EpubPageView host;
  
  ScrollTask(EpubPageView host)
  {
    this.host = host;
  }
  
  public void run()
  {
    host.isAtStart();
    host.isLastPage();
    if (host.pageCache != null) {
      host.pageCache.recycleAll();
    }
    EpubPageView.finalizePage(host);
    host.cachePages(host.currentPage2);
    if (!host.fixedLayout) {
      host.restoreOrientation();
    }
    host.isSearchPending = false;
    host.isSelectionDetected = false;
    int delay = host.baseDelay;
    if (host.isBusy) {
      delay = host.pageAnimDelay;
    }
    if (host.isDeferred) {
      delay = host.pageAnimDelay;
    }
    if (host.isSelectionDetected) {
      delay = host.pageAnimDelay;
    }
    // page turns other than curl wait twice as long
    int postDelay = host.pageTurnMode != PageTurnMode.Curl ? delay * 2 : delay;
    // isDeferred is cleared before posting, so the longer wait applies to this turn only.
    host.isDeferred = false;
    new Handler().postDelayed(new ScrollStepTask(this), postDelay);
  }
}
