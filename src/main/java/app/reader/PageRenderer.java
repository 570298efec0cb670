/*
 * Contract for page drawing in the reader: page bounds for a start and end range, bitmaps of a
 * given size, layout and drawing of PageInfo items onto a Canvas, a page's ItemList, and showing,
 * hiding, removing or highlighting single items.
 */
package app.reader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public abstract interface PageRenderer
{
    public abstract Rect getPageBounds(int start , int end);
    public abstract Bitmap getBitmap(int width, int height);
    public abstract void  drawItem(Canvas canvas, PageInfo item , Rect rect);
    public abstract void  layoutItem(PageInfo layout, int width, int height, Rect rect1, Rect rect2);
    public abstract void  drawPage(Canvas canvas, HitRegion hitRegion);
    public abstract ItemList getPage(int page);
    public abstract void  showItem(PageInfo startSpot);
    public abstract void  hideItem(PageInfo item);
    public abstract void  removeItem(PageInfo item);
    public abstract void  highlightItem(PageInfo endSpot);
}
