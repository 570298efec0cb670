/*
 * Parses a page number from a string, clamps it to the last page, and navigates there.
 */
package app.reader;

import android.webkit.ValueCallback;

class PageIndexCallback implements ValueCallback {
  final EpubPageView reader;

  PageIndexCallback(EpubPageView reader) {
    this.reader = reader;
  }

  @Override
  public void onReceiveValue(Object value) {
    String result = (String) value;

    try {
      int pageIndex = Integer.parseInt(result);

      int maxIndex = reader.totalPages - 1;

      // With totalPages 10, maxIndex is 9, so a value of 12 goes to page 9. A non-numeric string
      // throws, is caught, and no navigation occurs.
      reader.goToPage(pageIndex >= maxIndex ? maxIndex : pageIndex);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
