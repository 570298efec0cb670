/*
 * Second stage after RectsCallback: turns a string of rectangles into highlight rects and gives
 * them to the reader.
 */
package app.reader;

import android.webkit.ValueCallback;

class ParsedRectsCallback implements ValueCallback {
  final RectsCallback parent;

  ParsedRectsCallback(RectsCallback parent) {
    this.parent = parent;
  }

  @Override
  public void onReceiveValue(Object value) {
    String result = (String) value;

    try {
      HighlightRectList toAppend = new HighlightRectList(result, parent.owner, false);
      // The parent's selection was cleared before this script ran, so after this it holds only the
      // new rects.
      parent.selection.addAll(toAppend);

      // Not reached if parsing throws, so no highlight is applied on bad input.
      parent.reader.applyHighlightRects(parent.index, parent.parent, parent.selection);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
