/*
 * Parses a received string into highlight rects tied to the holder's view and appends them to the
 * given selection.
 */
package app.reader;

import android.webkit.ValueCallback;

class StylesheetCallback implements ValueCallback {
  final TextSelectionHelper holder;
  final HighlightRectList selection;

  StylesheetCallback(TextSelectionHelper holder, HighlightRectList selection) {
    this.holder = holder;
    this.selection = selection;
  }

  @Override
  public void onReceiveValue(Object value) {
    String fontList = (String) value;

    try {
      HighlightRectList toAppend = new HighlightRectList(fontList, holder.view, false);
      // If parsing throws, this line is skipped, so the selection stays unchanged and the error is
      // only printed.
      selection.addAll(toAppend);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
