/*
 * Receives selection events: start, end and change each carry the page info and both handle
 * rectangles, while a cleared selection carries none.
 */
package app.reader;

import android.graphics.Rect;

public interface PageRectListener {
  public void onSelectionStart(PageInfo pageInfo, Rect handleStart, Rect handleEnd);
  public void onSelectionEnd(PageInfo pageInfo, Rect handleStart, Rect handleEnd);
  public void onSelectionChanged(PageInfo pageInfo, Rect handleStart, Rect handleEnd);
  public void onSelectionCleared();
}
