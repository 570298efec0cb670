/*
 * Takes a string value, decodes it with the holder's page decoder, and stores the text on the
 * target page info; on failure the error is printed and decodedText keeps its old value.
 */
package app.reader;

import android.webkit.ValueCallback;

class ChapterCallback implements ValueCallback {
  final TextSelectionHelper holder;
  final PageInfo target;

  ChapterCallback(TextSelectionHelper holder, PageInfo target) {
    this.holder = holder;
    this.target = target;
  }

  @Override
  public void onReceiveValue(Object value) {
    String result = (String) value;

    try {
      target.decodedText = holder.page.decodeJsonString(result);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
