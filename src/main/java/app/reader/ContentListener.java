/*
 * Callbacks a content source sends back: each pairs two integers, such as a chapter index and a
 * page or offset, with a string, and seek gets a start-to-end range.
 */
package app.reader;

public interface ContentListener {
  void onPageCount(int chapterIndex, int arg2);

  void onPageText(int arg1, int arg2, String url);

  void onChapterText(int arg1, int position, String url);

  /**
   * Only method that returns a value.
   */
  boolean onConsume(int arg1, int arg2, String text);

  void onHighlight(int chapterIndex, int page, String text);

  void onQuery(int chapterIndex, int start, String text);

  void onUpdate(int chapterIndex, int page, String fontName);

  void onSearchResult(int chapterIndex, int spot, String text);
  void seek(int start, int end);
}
