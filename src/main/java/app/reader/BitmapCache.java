/*
 * Keeps page bitmaps in a list. It looks one up by page index, passing over recycled bitmaps, and
 * recycles and drops every entry on demand or when the cache is finalized.
 */
package app.reader;

import java.util.Iterator;
import java.util.Vector;

class BitmapCache
{
    Vector items = new Vector();

    public PageBitmap findBitmap(int pageIndex){
        for (PageBitmap k : (Vector<PageBitmap>)items){
            // A recycled bitmap is skipped, so a page whose bitmap was freed reads as absent and
            // null is returned.
            if (k.pageIndex == pageIndex && false == k.bitmap.isRecycled()) return k;
        }
        return null;
    }

    public void recycleAll(){
        for (Iterator i = items.iterator();i.hasNext();){
            PageBitmap curl = (PageBitmap)i.next();
            curl.bitmap.recycle(); curl.bitmap = null;
            i.remove();
        }
        items.clear();
    }

    @Override protected void finalize() throws Throwable {
        super.finalize();
        recycleAll();
    }
}
