package app.reader;

import java.util.Objects;

class ChapterLoopTask implements Runnable {
  final EpubPageView reader;

  ChapterLoopTask(EpubPageView reader) {
    this.reader = reader;
  }

  @Override
  public void run() {
    // Acts only while fixedLayout is set; clearing it below makes repeat posts no-ops.
    if (reader.fixedLayout) {
      // Text reloads only with a text source; flags are cleared either way.
      if (reader.textSource != null) {
        // the book's pages and the page shown among them (reportPage)
        reader.finishPaging();
        reader.textSource.loadText(reader.bookId);
      }

      reader.fixedLayout = false;
      reader.isLoadingPending = false;

      Objects.requireNonNull(reader);
      reader.restoreOrientation();
      reader.cancelChapterLoad();

      // Retry paging up to 10 times while pages are still empty
      if (reader.emptyPages.size() != 0 && reader.scanHeight < 10) {
        // scanHeight serves as the retry counter and is reset once done.
        reader.scanHeight += 1;
        reader.startPaging();
      } else {
        reader.scanHeight = 0;
      }
    }
  }

}
