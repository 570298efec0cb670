/*
 * Runnable that starts loading the chapter at scanCount into initWebView and flags the load as
 * pending.
 */
package app.reader;

class LoadUrlTask implements Runnable {
  final EpubPageView reader;

  LoadUrlTask(EpubPageView reader) {
    this.reader = reader;
  }

  @Override
  public void run() {
    reader.isLoadingPending = true;

    // Set before getPage so the lookup uses the new chapter.
    reader.chapterIndex = reader.scanCount;

    ReaderSettings pageInfo = reader.getPage(reader.chapterIndex);

    reader.initWebView.loadUrl(pageInfo.url);
  }

}
