/*
 * First stage of the highlight lookup: decodes a string into the page info's text, then asks the
 * web view for the rectangles within stored bounds.
 */
package app.reader;

import android.webkit.ValueCallback;

import java.util.Locale;

class RectsCallback implements ValueCallback {
  final EpubPageView reader;
  final PageInfo parent;
  final int left;
  final int top;
  final int right;
  final int bottom;
  /**
   * Together with reader, parent, owner and index, this is passed on to ParsedRectsCallback.
   */
  final HighlightRectList selection;
  final EpubPageView owner;
  final int index;

  RectsCallback(EpubPageView reader, PageInfo pageInfo, int left, int top, int right, int bottom,
                 HighlightRectList selection, EpubPageView owner, int index) {
    this.reader = reader;
    this.parent = pageInfo;
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
    this.selection = selection;
    this.owner = owner;
    this.index = index;
  }

  @Override
  public void onReceiveValue(Object value) {
    String result = (String) value;

    try {
      parent.decodedText = reader.decodeJsonString(result);

      // Locale.US keeps plain ASCII digits whatever the device locale is. For example, bounds 0,
      // 10, 300, 400 give "getRects(0,10,300,400)".
      String format = String.format(Locale.US, "getRects(%d,%d,%d,%d)", left, top, right, bottom);

      // Cleared before the script runs, so the parsed result replaces earlier rects and is not
      // added to them.
      if (selection != null) selection.rects.clear();

      reader.webView.evaluateJavascript(format, new ParsedRectsCallback(this));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
