/*
 * ValueCallback that stores a script's numeric result as info.endOffset; the value arrives as a
 * String and must parse as an int.
 */
package app.reader;

import android.webkit.ValueCallback;

class EndOffsetCallback implements ValueCallback {
   final EpubPageView page;
   final PageInfo2 info;

   EndOffsetCallback(EpubPageView page, PageInfo2 info) {
      this.page = page;
      this.info = info;
   }

   @Override
   public void onReceiveValue(Object value) {
      String text = (String)value;

      // A null or non-numeric result throws; the stack trace is printed and endOffset keeps its
      // old value.
      try {
         int offset = Integer.parseInt(text);
         info.endOffset = offset;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
