/*
 * Draws the pages of one pager position side by side at a common height, scaled to fit and
 * centred, and maps taps back to points on a page. layoutPages builds one frame per page whenever
 * the pages or the view size change. onDraw asks the TileManager for each page at its frame width
 * and redraws when a missing bitmap arrives. onTap reports the page and point that were hit to the
 * activity.
 */
package com.obnomex.pdf.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.obnomex.pdf.PdfReaderActivity;

/** Shows one page, or two side by side, fitted into the view; a tap goes to the reader. */
public class PdfView extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint blank = new Paint();
    private final GestureDetector gestures;
    private PdfReaderActivity activity;
    private PdfPage[] pages = new PdfPage[0];
    /**
     * One frame per page, in the same order as pages; rebuilt by layoutPages.
     */
    private RectF[] frames = new RectF[0];

    public PdfView(Context context) {
        super(context);
        blank.setColor(Color.WHITE);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector see the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed tap is reported only once a double tap is ruled out.
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setPages(PdfReaderActivity activity, PdfPage[] pages) {
        this.activity = activity;
        this.pages = pages;
        // The view may not be measured yet, which gives zero-sized frames; onSizeChanged lays them
        // out again with the real size.
        layoutPages(getWidth(), getHeight());
        invalidate();
    }

    public PdfPage[] getPages() {
        return pages;
    }

    /** Where each page is drawn, in view coordinates. */
    public RectF[] getPageFrames() {
        return frames;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutPages(w, h);
    }

    /** Pages share one height; together they are as large as fits, centred. */
    private void layoutPages(int width, int height) {
        float aspects = 0;
        for (PdfPage page : pages) aspects += page.getWidth() / page.getHeight();
        // Example: a 1000x800 view with two pages of aspect 0.75 gives aspects 1.5 and a height of
        // min(800, 666.7) = 666.7. Each frame is then 500 wide, with x starting at 0 and y at
        // 66.7. No pages gives height 0 and no frames.
        float pageHeight = aspects == 0 ? 0 : Math.min(height, width / aspects);
        float x = (width - aspects * pageHeight) / 2;
        float y = (height - pageHeight) / 2;
        frames = new RectF[pages.length];
        for (int i = 0; i < pages.length; i++) {
            float pageWidth = pages[i].getWidth() / pages[i].getHeight() * pageHeight;
            frames[i] = new RectF(x, y, x + pageWidth, y + pageHeight);
            x += pageWidth;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < pages.length; i++) {
            // Bitmaps are keyed by the rounded frame width, so a resize asks for new ones.
            // invalidate runs when a bitmap arrives, and the next draw finds it cached.
            Bitmap bitmap = activity.getTileManager().requestPage(pages[i].getId(), Math.round(frames[i].width()), this::invalidate);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, frames[i], paint);
            } else {
                // White until the page is rendered.
                canvas.drawRect(frames[i], blank);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        for (int i = 0; i < pages.length; i++) {
            RectF f = frames[i];
            if (f.contains(x, y)) {
                // The point is passed as fractions of the page, from 0 to 1. In the example
                // layout, a tap at 750, 400 on the second page gives 0.5, 0.5.
                activity.onPageTap(pages[i], (x - f.left) / f.width(), (y - f.top) / f.height());
                return;
            }
        }
        // A tap that misses every page reports no page.
        activity.onPageTap(null, 0, 0);
    }
}
