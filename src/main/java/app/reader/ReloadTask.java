/*
 * Runnable that makes the reader go to a page by highlight, using its flipper.
 */
package app.reader;

class ReloadTask implements Runnable {
  final EpubPageView reader;

  ReloadTask(EpubPageView reader) {
    this.reader = reader;
  }

  @Override
  public void run() {
    reader.gotoPageByHighlight(reader.flipper);

  }

}
