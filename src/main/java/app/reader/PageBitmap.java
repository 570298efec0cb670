package app.reader;

import android.graphics.Bitmap;

/**
 * A rendered page kept by BitmapCache.
 */
class PageBitmap {
    int pageIndex;
    Bitmap bitmap;

    PageBitmap(int pageIndex, Bitmap bitmap) {
        this.pageIndex = pageIndex;
        this.bitmap = bitmap;
    }
}
