/*
 * A WebView that carries per-chapter state for the reader and can pin its scroll position.
 * saveScrollPosition records the current offsets and turns off normal scrolling. While
 * normalScroll is false, scroll changes are undone, and otherwise they go to the reader's
 * updatePageCount. Any selection action mode uses SelectionCallback instead of the caller's
 * callback.
 */
package app.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

class ReaderWebView extends WebView {
    private ActionMode actionMode;
    public int chapterIndex;
    public EpubPageView reader;
    public double scale = 1.0;
    /**
     * ChapterLoadRunnable sets this to false when a scan load starts, and ScanTextCallback sets it
     * to true.
     */
    public boolean scanned;
    /** The page script is in and the chapter laid out (EpubPageView.postProcessPage). */
    public boolean loaded;
    public double zoom;
    public int pageHeight;
    public int pageWidth;
    long drawStamp;
    long layoutStamp;
    long lastUpdate;

    boolean normalScroll = true;
    Bitmap pageBitmap;
    Bitmap cacheBitmap;

    int scrollCount;
    int scrollX;
    int scrollY;
    long scrollStamp = 0;

    Rect visibleRect;
    View parentView;


    public int getContentHeight() {
        return computeVerticalScrollRange();
    }

    /**
     * In pinned mode each scroll is undone with scrollTo before the count is checked. Example:
     * with scrollCount at 6, the next call sees 6 > 5, clears the reader's selection and resets
     * the count to 0 without incrementing it.
     */
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!this.normalScroll) {
            scrollTo(this.scrollX, this.scrollY);
            int count = this.scrollCount;
            if (count > 5) {
                Log.w("SKYEPUB", "scrollCount >10");
                this.reader.clearSelection();
                this.scrollCount = 0;
                return;
            }
            this.scrollCount = count + 1;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("scrollCount ");
            stringBuilder.append(this.scrollCount);
            Log.w("SKYEPUB", stringBuilder.toString());
        } else {
            this.reader.updatePageCount(l, t);
        }
    }


    public ReaderWebView(Context context) {
        super(context);
        scrollCount = 0;
    }

    /**
     * Captures the offsets that onScrollChanged restores, so it must run before pinning is relied
     * on.
     */
    public void saveScrollPosition() {
        this.normalScroll = false;
        this.scrollX = computeHorizontalScrollOffset();
        this.scrollY = computeVerticalScrollOffset();
    }

    public int getHorizontalOffset() {
        return computeHorizontalScrollOffset();
    }

    public int getVerticalRange() {
        return computeVerticalScrollRange();
    }

    /**
     * Also asks the parent to redraw just this view's area. The rect and the parent are found once
     * and cached, and the rect's right and bottom are refreshed to the current size on each call.
     */
    public void invalidate() {
        super.invalidate();
        if (visibleRect == null) {
            visibleRect = new Rect(0, 0, getWidth(), getHeight());
        }
        visibleRect.right = getWidth();
        visibleRect.bottom = getHeight();
        if (parentView == null) {
            parentView = (View) getParent();
        }
        View parent = parentView;
        if (parent != null) {
            ((ViewGroup) parent).invalidateChild(this, visibleRect);
        }
    }

    /**
     * The given callback is not used. While the view has no parent, null is returned and no mode
     * starts.
     */
    public ActionMode startActionMode(ActionMode.Callback callback) {
        if (getParent() == null) {
            return null;
        }
        this.actionMode = super.startActionMode(new SelectionCallback(this, null));
        return this.actionMode;
    }

    /**
     * Same as the one-argument form, passing the mode type through.
     */
    public ActionMode startActionMode(ActionMode.Callback callback, int i) {
        if (getParent() == null) {
            return null;
        }
        this.actionMode = super.startActionMode(new SelectionCallback(this, null), i);
        return this.actionMode;
    }
}
