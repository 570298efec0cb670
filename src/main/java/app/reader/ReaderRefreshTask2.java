/*
 * Runnable that resizes the reader's web view, passing true as the second argument.
 */
package app.reader;

class ReaderRefreshTask2 implements Runnable {
  final EpubPageView reader;

  ReaderRefreshTask2(EpubPageView reader) {
    this.reader = reader;
  }

  @Override
  public void run() {
    reader.resizeWebView(reader.webView, true);

  }

}
