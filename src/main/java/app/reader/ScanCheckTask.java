/*
 * Checks whether every spine chapter has reached loadState 2. For a chapter that has not, it
 * re-posts pendingRunnable after lastScrollTime and counts the tries in pageLimit up to
 * hasDocument. Once those tries are used up, it calls rescan and counts the rescans in
 * lastDirection up to rescanLimit. If the loop ends without returning, both counters are reset and
 * paging is wrapped up.
 */
package app.reader;

class ScanCheckTask
  implements Runnable
{
  final EpubPageView reader;
  
  ScanCheckTask(EpubPageView reader)
  {
    this.reader = reader;
  }
  
  public void run()
  {
    reader.logDebug("checkScan !!!!!!!!!!!!!!!!!!!!!!! scanCount " + reader.pageLimit);
    for(int i=0; i< reader.epubParser.spine.size(); i++) {
      ReaderSettings chapter = reader.epubParser.spine.get(i);
      if (chapter.loadState != 2) {
        if (reader.pageLimit < reader.hasDocument) {
          reader.pageLimit += 1;
          reader.logDebug("scanCount < the scanCountLimit !!!!!!");
          reader.bridgeHandler.postDelayed(reader.pendingRunnable, reader.lastScrollTime);
          return;
        }
        // The re-post budget for this chapter is spent. pageLimit is reset, so a later unloaded
        // chapter in the same loop can start re-posting again.
        reader.pageLimit = 0;
        if (reader.lastDirection < reader.rescanLimit) {
          reader.lastDirection += 1;
          reader.logDebug("scanCount reaches the scanCountLimit . R.E.S.C.A.N !!!!!!");
          reader.rescan();
          return;
        }
      }
    }
    reader.pageLimit = 0;
    reader.lastDirection = 0;
    reader.restoreOrientation();
    if (reader.pendingFinish)
    {
      reader.finishPaging();
      reader.pendingFinish = false;
    }
    // fixedLayout is cleared inside this block, so a later pass skips the total-height
    // recalculation and page selection.
    if (reader.fixedLayout)
    {
      if (reader.textSource != null)
      {
        reader.recalculateTotalHeight();
        reader.logDebug("onPagingFinished is called !!!!!!!!!!!! ");
        reader.textSource.selectPage(reader.bookId);
      }
      reader.fixedLayout = false;
      reader.isLoadingPending = false;
      reader.restoreOrientation();
    }
    reader.isDrawing = false;
    reader.logDebug("All Scan Process is Complete !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    reader.loadAllReadyPages();
    if (reader.textSource != null)
    {
      reader.textSource.setPageIndex(reader.bookId);
    }
  }
}
