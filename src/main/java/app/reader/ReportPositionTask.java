/*
 * Runnable that converts the caret start point to screen coordinates and reports it as
 * onPageCount.
 */
package app.reader;

class ReportPositionTask implements Runnable {
  final EpubPageView reader;

  ReportPositionTask(EpubPageView reader) {
    this.reader = reader;
  }

  @Override
  public void run() {
    reader.pageLoader.onPageCount(reader.toScreenX(reader.caretStartX), reader.toScreenY(reader.caretStartY));
  }

}
