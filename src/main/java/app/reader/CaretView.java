/*
 * Draws a transparent layer over an e-book page and routes touches either to page scrolling or to
 * dragging two selection carets. onDraw paints stored highlight rects and their attached bitmaps
 * through drawHighlights. When mode is not NONE, it also paints both carets and, through
 * drawSelection, the text span between them. onTouchEvent records touchX/touchY and forwards
 * events to the reader's web view. In scroll mode it feeds the reader's touch callbacks; otherwise
 * it moves dragCaret and asks the host to reposition. setActive switches mode and reorders the
 * carets' isFirst flags with refreshCaretFlags, which getStartCaret and getEndCaret rely on.
 */
package app.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * Transparent view laid over the page that catches touch events,
 * draws the highlights and lets the user move the selection carets.
 */
class CaretView extends View {
    /**
     * Slot order means nothing by itself: the caret that starts the selection is the one whose
     * isFirst flag refreshCaretFlags sets. Both slots must be non-null before a selection is
     * drawn.
     */
    public HitRegion[] carets = new HitRegion[2]; // the two selection carets
    public int touchX; // current touched position in x coordinate
    public int touchY; // current touched position in y coordinate
    /**
     * When set, presses in selection mode can drag carets and the selection span is painted;
     * onTouchEvent casts it to EpubPageView.
     */
    Finishable host;
    /**
     * Supplies page state, colors, margins and the web view; onDraw and onTouchEvent use it
     * without a null check, so it must be set before the view is drawn or touched.
     */
    EpubPageView reader;
    /**
     * setActive(true) sets NORMAL, which turns on caret drawing and dragging; setActive(false)
     * returns to NONE, where touches drive scrolling.
     */
    SwipeDirection mode = SwipeDirection.NONE; // touch mode to scroll the screen or select a text
    /**
     * Chosen on ACTION_DOWN as the caret under the finger, or null when the press misses both;
     * ACTION_MOVE and ACTION_UP move it only when it is non-null.
     */
    HitRegion dragCaret; // the last dragged caret
    /**
     * When true, onDraw covers everything with the opaque background color and onTouchEvent
     * consumes events right after recording the position.
     */
    boolean fillBackground;
    /**
     * When false, every touch that passes the fullscreen and parser checks is consumed without any
     * action.
     */
    boolean touchEnabled = true;
    /**
     * Gates the full onDraw path and the scroll-mode branches of onTouchEvent; it also picks
     * between half-alpha and full-style highlight colors.
     */
    boolean enabled = true;
    /**
     * Counts scroll-mode move events and is not reset on ACTION_DOWN, so it carries across
     * gestures. With moveThreshold 1, the first move only raises it to 1. After that, every move
     * wider than 10 px triggers a tap, resets it to 0, and it is raised back to 1 straight away.
     */
    int moveCount = 0;
    int moveThreshold = 1;
    /**
     * Horizontal position of the previous scroll-mode down or move event; the next move compares
     * against it.
     */
    int lastX;
    /**
     * Snapshot of the dragged caret taken on ACTION_DOWN. On the older-platform path, ACTION_UP
     * restores it when no caret is found under the finger.
     */
    HitRegion pressPoint;
    boolean moved = false;
    /**
     * Set when a press outside both carets ends the selection, so the same gesture does not also
     * simulate a swipe tap; cleared on the next down and on up.
     */
    boolean caretDismissed = false;

    public CaretView(Context context) {
        super(context);
    }

    /**
     * Draws two centred light-grey lines: the title on the vertical middle at 27 dp, and the
     * subtitle 25 dp lower at 23 dp.
     */
    private void drawNotice(Canvas canvas, String title, String subtitle) {
        Paint paint = new Paint();
        paint.setColor(0xFFCCCCCC);
        paint.setTextAlign(Paint.Align.CENTER);

        int notify_title_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, getResources().getDisplayMetrics());
        paint.setTextSize(notify_title_size);

        canvas.drawText(title, getWidth() / 2, getHeight() / 2, paint);

        paint.setColor(0xFFCCCCCC);
        paint.setTextAlign(Paint.Align.CENTER);
        int notify_subtitle_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, getResources().getDisplayMetrics());
        paint.setTextSize(notify_subtitle_size);

        canvas.drawText(subtitle, getWidth() / 2, getHeight() / 2 + dpToPx(25), paint);
    }

    /**
     * Scales by densityDpi/160 and truncates. For example, 20 dp at 480 dpi gives 20 × 3 = 60 px,
     * and at 420 dpi gives 52.5, which becomes 52.
     */
    public int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().densityDpi;
        float px = dp * (density / 160);
        return (int) px;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When disabled, only the branch at the bottom runs, and only while the reader's view is
        // hidden.
        if (this.enabled) {
            if (reader.isViewVisible) {
                if (!reader.isValidLicense()) {
                    drawNotice(canvas, "SkyEpub SDK for Android", "None Commercial");
                }

                drawHighlights(canvas);
                // Paints a vertical band 2 × radius wide down the centre, for example 120 px at
                // 480 dpi. The gradient spans centerX to centerX + radius and MIRROR reflects it,
                // so it is darkest at the centre and fades toward both sides.
                if (reader.isFinished()) {
                    int radius = dpToPx(20);
                    int top = 0;
                    int bottom = getHeight();
                    int centerX = getWidth() / 2;
                    int left = centerX - radius;
                    int right = centerX + radius;

                    LinearGradient gradient = new LinearGradient(centerX, 0, centerX + radius, 0, new int[]{0x90909090, 0x50909090, 0x05909090, 0x00000000}, new float[]{0, 0.07f, 0.8f, 1}, Shader.TileMode.MIRROR);
                    final Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setShader(gradient);
                    canvas.drawRect(new RectF(left, top, right, bottom), paint);
                }
            }
            // The OR forces alpha to 255, so this rect hides the highlights drawn above it; the
            // else-if also skips all caret drawing while the background is filled.
            if (fillBackground) {
                Paint paint = new Paint();
                paint.setColor(reader.backgroundColor | 0xFF000000);
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            } else if (mode != SwipeDirection.NONE) {
                for (int i = 0; i < 2; i++) {
                    // With history enabled and no right page, the bridge draws each non-null caret
                    // instead of the built-in line and knobs.
                    if (reader.bridge != null && reader.isHistoryEnabled && !reader.hasRightPageShown()) {
                        if (carets[i] != null) reader.bridge.drawPage(canvas, carets[i]);
                    } else {
                        HitRegion caret = carets[i];
                        if (caret == null) continue;
                        // Without a right page, a caret is a vertical bar reaching 0.7 × height
                        // above and below its y, with a knob at each end.
                        if (!reader.hasRightPageShown()) {
                            Paint paint = new Paint();
                            paint.setColor(reader.highlightColor);
                            paint.setStrokeWidth(4);

                            // Without the left page, the first caret sits at its x and the other
                            // at x + width; with the left page the two are swapped. For example,
                            // with x = 100 and width = 20, the first caret draws at 100 and the
                            // other at 120 in the first case.
                            float x = !reader.isLeftPageShown() ? !carets[i].isFirst ? carets[i].x + carets[i].width : carets[i].x : carets[i].isFirst ? carets[i].x + carets[i].width : carets[i].x;
                            float y = carets[i].y;
                            float length = carets[i].height * 0.7f;
                            canvas.drawLine(x, y - length, x, y + length, paint);

                            paint.setColor(Color.LTGRAY);
                            paint.setStyle(Paint.Style.FILL);
                            // Each knob is three concentric discs: 16 px grey, 12 px white and a
                            // 10 px core. The first caret's top core is red and its bottom core
                            // black; the other caret is the reverse.
                            int r = 16;
                            canvas.drawCircle(x, carets[i].y - carets[i].height * 0.7f, r, paint);

                            paint.setColor(Color.WHITE);
                            paint.setStyle(Paint.Style.FILL);
                            r = 12;
                            canvas.drawCircle(x, carets[i].y - carets[i].height * 0.7f, r, paint);

                            if (carets[i].isFirst) {
                                paint.setColor(Color.RED);
                            } else {
                                paint.setColor(Color.BLACK);
                            }
                            paint.setStyle(Paint.Style.FILL);
                            r = 10;
                            canvas.drawCircle(x, carets[i].y - carets[i].height * 0.7f, r, paint);

                            paint.setColor(Color.LTGRAY);
                            paint.setStyle(Paint.Style.FILL);
                            r = 16;
                            canvas.drawCircle(x, carets[i].y + carets[i].height * 0.7f, r, paint);

                            paint.setColor(Color.WHITE);
                            paint.setStyle(Paint.Style.FILL);
                            r = 12;
                            canvas.drawCircle(x, carets[i].y + carets[i].height * 0.7f, r, paint);

                            if (carets[i].isFirst) {
                                paint.setColor(Color.BLACK);
                            } else {
                                paint.setColor(Color.RED);
                            }
                            paint.setStyle(Paint.Style.FILL);
                            r = 10;
                            canvas.drawCircle(x, carets[i].y + carets[i].height * 0.7f, r, paint);
                        } else {
                            // With a right page, the caret is a horizontal bar from x to x + width
                            // at half a height above y. y is the caret's top for the first caret
                            // and its bottom for the other, and the knobs sit 8 px past each end.
                            int x = caret.x;
                            int y = caret.isFirst ? caret.y : caret.y + caret.height;

                            Paint paint = new Paint();
                            paint.setColor(reader.highlightColor);
                            paint.setStrokeWidth(4);
                            canvas.drawLine(x, y - carets[i].height * 0.5f, x + carets[i].width, y - carets[i].height * 0.5f, paint);

                            paint.setColor(Color.LTGRAY);
                            paint.setStyle(Paint.Style.FILL);
                            int r = 16;
                            canvas.drawCircle(x - 8, y - carets[i].height * 0.5f, r, paint);

                            paint.setColor(Color.WHITE);
                            paint.setStyle(Paint.Style.FILL);
                            r = 12;
                            canvas.drawCircle(x - 8, y - carets[i].height * 0.5f, r, paint);

                            if (carets[i].isFirst) {
                                paint.setColor(Color.RED);
                            } else {
                                paint.setColor(Color.BLACK);
                            }
                            paint.setStyle(Paint.Style.FILL);
                            r = 10;
                            canvas.drawCircle(x - 8, y - carets[i].height * 0.5f, r, paint);

                            paint.setColor(Color.LTGRAY);
                            paint.setStyle(Paint.Style.FILL);
                            r = 16;
                            canvas.drawCircle(x + carets[i].width + 8, y - carets[i].height * 0.5f, r, paint);

                            paint.setColor(Color.WHITE);
                            paint.setStyle(Paint.Style.FILL);
                            r = 12;
                            canvas.drawCircle(x + carets[i].width + 8, y - carets[i].height * 0.5f, r, paint);

                            if (carets[i].isFirst) {
                                paint.setColor(Color.BLACK);
                            } else {
                                paint.setColor(Color.RED);
                            }
                            paint.setStyle(Paint.Style.FILL);
                            r = 10;
                            canvas.drawCircle(x + carets[i].width + 8, y - carets[i].height * 0.5f, r, paint);
                        }
                    }
                }
                // The span is drawn only with a host; if either caret is missing, the selection is
                // switched off, which resets mode and schedules another draw.
                if (host != null) {
                    HitRegion start = getStartCaret();
                    HitRegion end = getEndCaret();
                    if (start != null && end != null) {
                        // Swaps so that start holds the larger x, which drawSelection's column
                        // branch expects as firstCaret. For example, start.x 100 and end.x 300 are
                        // swapped; 300 and 100 stay as they are.
                        if (reader.hasRightPageShown()) {
                            if (start.x < end.x) {
                                HitRegion temp = start;
                                start = end;
                                end = temp;
                            }
                            drawSelection(canvas, start, end, reader.selectionColor);
                        } else {
                            // Reorders by y only while the reader's leftShadowView is in NORMAL
                            // mode; during a page turn the isFirst order is kept. The log calls
                            // only tag which case ran.
                            boolean up = (reader.leftShadowView.mode == SwipeDirection.NORMAL);
                            if (up) {
                                if (start.y > end.y) {
                                    HitRegion temp = start;
                                    start = end;
                                    end = temp;
                                    Log.w("SKYEPUB", "#0");
                                } else {
                                    Log.w("SKYEPUB", "#1");
                                }
                            } else {
                                Log.w("SKYEPUB", "#2");
                            }
                            drawSelection(canvas, start, end, reader.selectionColor);
                        }
                    } else {
                        setActive(false);
                    }
                }
            }
            return;
        } else if (!reader.isViewVisible) {
            // With drawing disabled and the page hidden, only the stored highlights and the notice
            // are drawn, without carets or selection.
            drawHighlights(canvas);
            if (!reader.isValidLicense()) {
                drawNotice(canvas, "SkyEpub SDK for Android", "None Commercial");
            }
            return;
        }
    }

    // a copy of the rect moved left by dx, so the stored rect keeps its place across redraws
    private static TextRegion shifted(TextRegion rect, int dx) {
        // Only highlight, visible, pageIndex and the four edges are carried into the copy.
        TextRegion copy = new TextRegion();
        copy.highlight = rect.highlight;
        copy.visible = rect.visible;
        copy.pageIndex = rect.pageIndex;
        copy.left = rect.left - dx;
        copy.right = rect.right - dx;
        copy.top = rect.top;
        copy.bottom = rect.bottom;
        return copy;
    }

    /**
     * Paints every stored rect that lies on reader.currentPage2, only while reader.isInitialized
     * is false, and places each highlight's bitmap once per layout on the page.
     */
    private void drawHighlights(Canvas canvas) {
        HighlightRectList collection = reader.chapterCollection;
        if (collection == null) return;
        if (collection.size() == 0) return;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        PageInfo lastItem = null;
        for (int i = 0; i < reader.chapterCollection.size(); i++) {
            TextRegion rect2 = reader.chapterCollection.get(i);
            // In two-page layout, each rect is drawn from a copy shifted left by
            // computeLayoutFlags(), so the stored list stays in its own coordinates.
            if (reader.isLeftPageShown() && reader.hasRightPageShown()) {
                rect2 = shifted(rect2, reader.computeLayoutFlags());
            }
            if (rect2.pageIndex == reader.currentPage2 && !reader.isInitialized) {
                int color;
                // When enabled, the highlight's style is used as a color at alpha 127, about half
                // opacity. When disabled, the style color is used as is. Rects without a highlight
                // fall back to fixed red tones.
                if (rect2.highlight!=null) {
                    if (enabled) {
                        color = rect2.highlight.style;
                        paint.setColor(Color.argb(127, Color.red(color), Color.green(color), Color.blue(color)));
                    } else {
                        color = rect2.highlight.style;
                        paint.setColor(color);
                    }
                } else if (!enabled) {
                    paint.setColor(0x66FF0000);
                } else {
                    color = Color.RED;
                    paint.setColor(Color.argb(127, Color.red(color), Color.green(color), Color.blue(color)));
                }
                Rect selectionRect = rect2.toRect();
                // A highlight whose style is 0 gets no filled rect. While the reader animates, the
                // bridge draws the item instead of the plain rect.
                if (rect2.highlight == null || rect2.highlight.style != 0) {
                    if (reader.isAnimating) {
                        if (reader.bridge != null) {
                            reader.bridge.drawItem(canvas, rect2.highlight, selectionRect);
                        }
                    } else {
                        canvas.drawRect(selectionRect, paint);
                    }
                }
                if (rect2.highlight != null && rect2.highlight.hasBitmap && reader.bridge != null) {
                    paint = new Paint();
                    // lastItem skips bitmap placement for following rects whose highlight has the
                    // same layout, so a highlight spanning several rects yields one image.
                    if (lastItem == null || !rect2.highlight.sameLayout(lastItem)) {
                        lastItem = rect2.highlight;
                        Bitmap bitmap = reader.bridge.getBitmap(lastItem.style, lastItem.slot);
                        if (bitmap == null) {
                            // A missing bitmap ends the whole pass, so rects later in the list are
                            // not drawn in this frame.
                            return;
                        }
                        // pRect supplies offsets and size: top is the drop below the line top,
                        // left the horizontal offset, right and bottom the image size, and height
                        // the push step. For example, pRect (5,10,45,50), line top 200, width 1000
                        // and not finished give posX 925 and dstRect (925,210,970,260).
                        Rect pRect = reader.bridge.getPageBounds(rect2.highlight.style, rect2.highlight.slot);
                        int lineHeight = pRect.top;
                        int offsetX = pRect.left;
                        int lineY = (int) rect2.top;
                        int lineHeight2 = pRect.height();
                        int posX;
                        // When the reader is finished, the image goes near the left edge (3 %) or
                        // the right (93 %) depending on which half the rect starts in.
                        if (reader.isFinished()) {
                            if (rect2.left < getWidth() / 2) {
                                posX = (int) (getWidth() * 0.03f) - offsetX;
                            } else {
                                posX = (int) (getWidth() * 0.93f) + offsetX;
                            }
                        } else {
                            posX = (int) (getWidth() * 0.93f) - offsetX;
                        }

                        int posY = lineHeight + lineY;
                        Rect dstRect = new Rect(posX, posY, posX + pRect.right, posY + pRect.bottom);
                        // move the image down until it no longer overlaps another image on this page
                        while (true) {
                            boolean shouldPush = false;
                            // Only entries on the current page that belong to a different layout
                            // count; each overlap moves the image down by pRect.height() and the
                            // check runs again.
                            for (int m = 0; m < reader.chapterList.size(); m++) {
                                RangeState pos = reader.chapterList.get(m);
                                if (pos.page == reader.currentPage2 && !(pos.chapter).sameLayout(lastItem)) {
                                    if (new Rect(pos.startOffset, pos.startChapter, pos.endOffset, pos.endChapter).intersect(dstRect)) {
                                        shouldPush = true;
                                        break;
                                    }
                                }
                            }
                            if (shouldPush) {
                                posY += lineHeight2;
                                dstRect = new Rect(posX, posY, posX + pRect.right, posY + pRect.bottom);
                            } else {
                                break;
                            }
                        }
                        // The whole bitmap is scaled into dstRect.
                        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        if (!bitmap.isRecycled()) {
                            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                            // The RangeState fields hold dstRect's left, top, right and bottom, so
                            // later images on this page are pushed below this one.
                            RangeState state = new RangeState();
                            state.startOffset = dstRect.left;
                            state.startChapter = dstRect.top;
                            state.endOffset = dstRect.right;
                            state.endChapter = dstRect.bottom;
                            state.chapter = lastItem;
                            state.page = rect2.pageIndex;
                            // Only one placement per layout per page is stored; redraws find the
                            // existing entry and add nothing.
                            boolean exists = false;
                            for (int m = 0; m < reader.chapterList.size(); m++) {
                                RangeState pos = reader.chapterList.get(m);
                                if (pos.page == reader.currentPage2 && (pos.chapter).sameLayout(state.chapter)) {
                                    exists = true;
                                    break;
                                }
                            }
                            if (!exists) {
                                reader.chapterList.add(state);
                            }
                        }
                    }
                }
            }
        }
        return;
    }

    /**
     * Changes mode, re-marks which caret comes first and requests a redraw. Activating with a host
     * also posts a PostLayoutTask on a new Handler, which uses the calling thread's Looper, so
     * this must be called from a thread that has one.
     */
    public void setActive(boolean bActive) {
        if (!bActive) {
            mode = SwipeDirection.NONE;
        } else {
            mode = SwipeDirection.NORMAL;
        }
        refreshCaretFlags();
        invalidate();
        if (mode != SwipeDirection.NONE && host != null) {
            new Handler().post(new PostLayoutTask(this));
        }
    }

    /**
     * Returns the caret that starts the selection, or null if a caret is missing.
     */
    public HitRegion getStartCaret() {
        if (carets[0] == null || carets[1] == null)
            return null;
        // Relies on refreshCaretFlags marking exactly one caret. If neither is marked, this
        // returns carets[1] and getEndCaret returns carets[0].
        if (carets[0].isFirst) {
            return carets[0];
        } else {
            return carets[1];
        }
    }

    /**
     * Returns the caret that ends the selection, or null if a caret is missing.
     */
    public HitRegion getEndCaret() {
        if (carets[0] == null || carets[1] == null) {
            return null;
        }
        if (!carets[0].isFirst) {
            return carets[0];
        } else {
            return carets[1];
        }
    }

    void refreshCaretFlags() {
        if (carets[0] == null)
            return;
        if (carets[1] == null)
            return;
        carets[0].isFirst = false;
        carets[1].isFirst = false;
        // The smaller column is first; on equal columns the smaller row wins, and on a full tie
        // carets[0] wins. For example, columns 2 and 2 with rows 5 and 3 make carets[1] first.
        HitRegion earlyCaret = carets[0].column < carets[1].column ? carets[0] : (carets[0].column > carets[1].column ? carets[1] : (carets[0].row <= carets[1].row ? carets[0] : carets[1]));
        earlyCaret.isFirst = true;
    }

    /**
     * Fills the selection in the given color. Each branch may draw one or two partial-line rects
     * directly and then sets left, top, right and bottom for the final rect drawn at the end.
     */
    private void drawSelection(Canvas canvas, HitRegion firstCaret, HitRegion secondCaret, int highlightColor) {
        HitRegion start = firstCaret;
        HitRegion end = secondCaret;
        boolean split = false;

        Paint paint = new Paint();
        paint.setColor(highlightColor);
        paint.setStyle(Paint.Style.FILL);
        // Margins scale with the view size. For example, width 1080 and horizontalMargin 1 give
        // marginX 108; height 1920 and verticalMargin 1 give marginY 576.
        int marginX = (int) ((float) getWidth() * this.reader.horizontalMargin * 0.1);
        int marginY = (int) ((double) getHeight() * this.reader.verticalMargin * 0.3);

        float left;
        float top;
        float right;
        float bottom;
        // Three layouts: no left or right page (single view), left page without right, and right
        // page in columns.
        if (!this.reader.hasRightPageShown()) {
            if (!this.reader.isLeftPageShown()) {
                SwipeDirection direction = this.reader.leftShadowView.mode;
                // while turning a page the missing caret is pinned to the page edge
                if (direction == SwipeDirection.TORIGHT) {
                    // The replacement is a new HitRegion, so the stored carets stay unchanged; it
                    // takes its height from the other caret.
                    int caretHeight = secondCaret.height;
                    start = new HitRegion(reader.lastTouchX, reader.lastOffset);
                    start.x = marginX;
                    start.y = marginY * 2;
                    start.height = caretHeight;
                } else if (direction == SwipeDirection.TOLEFT) {
                    end = new HitRegion(reader.lastTouchX, reader.lastOffset);
                    end.x = getWidth() - marginX;
                    end.y = getHeight() - marginY * 2;
                    end.height = firstCaret.height;
                }
                // In NORMAL mode a selection whose carets lie on both sides of the middle (either
                // way round) is split.
                if (this.mode == SwipeDirection.NORMAL && (start.x < getWidth() / 2 && end.x + end.width > getWidth() / 2
                        || end.x < getWidth() / 2 && start.x + start.width > getWidth() / 2)) {
                    split = true;
                    Log.w("SKYEPUB", "Split !!!!!!");
                }
                // Carets less than 25 px apart in y form one rect. For example, start
                // (100,400,h40) and end (300,410,w20,h40) give (100,380,320,430).
                if (!split && Math.abs(start.y - end.y) < 25) {
                    left = start.x;
                    top = start.y - start.height / 2;
                    right = end.x + end.width;
                    bottom = end.height / 2 + end.y;
                } else {
                    int lastY;
                    int lastHeight;
                    // Unfinished host: the start line runs to the right margin, the end line runs
                    // from the left margin, and the final rect fills full width between them.
                    if (!host.isFinished()) {
                        canvas.drawRect(start.x, start.y - start.height / 2, getWidth() - marginX, start.height / 2 + start.y, paint);
                        left = marginX;
                        int half = end.height / 2;
                        canvas.drawRect(left, end.y - half, end.x + end.width, half + end.y, paint);
                        top = start.height / 2 + start.y;
                        right = getWidth() - marginX;
                        lastY = end.y;
                        lastHeight = end.height;
                    } else {
                        Log.w("SKYEPUB", "First Caret x" + firstCaret.x + " y " + firstCaret.y);
                        Log.w("SKYEPUB", "SecondCaret x" + secondCaret.x + " y " + secondCaret.y);
                        // The swap leaves end as the caret whose line runs rightward to the edge
                        // of its half. Start's line begins at the margin of start's own half.
                        if (!split || start.x <= end.x) {
                            HitRegion temp = start;
                            start = end;
                            end = temp;
                        }
                        int edge;
                        if (end.x < getWidth() / 2) {
                            edge = getWidth() / 2;
                        } else {
                            edge = getWidth();
                        }
                        canvas.drawRect(end.x, end.y - end.height / 2, edge - marginX, end.height / 2 + end.y, paint);
                        float lastLeft = start.x + start.width < getWidth() / 2 ? (float) marginX : getWidth() / 2 + marginX;
                        int half = start.height / 2;
                        canvas.drawRect(lastLeft, start.y - half, start.x + start.width, half + start.y, paint);
                        int rightEdge;
                        // A split selection also fills the left half from under end's line to the
                        // bottom margin; the final rect then covers the right half from the top
                        // margin.
                        if (split) {
                            canvas.drawRect(marginX, end.height / 2 + end.y, getWidth() / 2 - marginX, getHeight() - marginY, paint);
                            left = getWidth() / 2 + marginX;
                            top = marginY;
                            rightEdge = getWidth();
                        } else if (end.x < getWidth() / 2 && start.x + start.width < getWidth() / 2) {
                            left = marginX;
                            top = end.height / 2 + end.y;
                            rightEdge = getWidth() / 2;
                        } else {
                            left = getWidth() / 2 + marginX;
                            top = end.height / 2 + end.y;
                            rightEdge = getWidth();
                        }
                        right = rightEdge - marginX;
                        lastY = start.y;
                        lastHeight = start.height;
                    }
                    // The block stops at the top of the last line's rect.
                    bottom = lastY - lastHeight / 2;
                }
            } else {
                int firstY = firstCaret.y;
                int secondY = secondCaret.y;
                // On different rows, the first caret's line runs from the left margin to its right
                // edge, and the second caret's line runs from its x to the right margin. Equal
                // rows use one rect from secondCaret.x to firstCaret's right edge.
                if (firstY != secondY) {
                    left = marginX;
                    int half = firstCaret.height / 2;
                    canvas.drawRect(left, firstY - half, firstCaret.x + firstCaret.width, half + firstY, paint);
                    canvas.drawRect(secondCaret.x, secondCaret.y - secondCaret.height / 2, getWidth() - marginX, secondCaret.height / 2 + secondCaret.y, paint);
                    top = firstCaret.height / 2 + firstCaret.y;
                    right = getWidth() - marginX;
                    bottom = secondCaret.y - secondCaret.height / 2;
                } else {
                    left = secondCaret.x;
                    top = secondY - secondCaret.height / 2;
                    right = firstCaret.x + firstCaret.width;
                    bottom = firstCaret.height / 2 + firstY;
                }
            }
        } else {
            int firstX = firstCaret.x;
            int secondX = secondCaret.x;
            left = firstX;
            // Carets in the same column take one rect padded by 0.8 of the caret height. Otherwise
            // firstCaret's column runs to the bottom, secondCaret's column starts at the top, and the
            // block between them fills the columns in between.
            if (firstX == secondX) {
                top = firstCaret.y - (int) (firstCaret.height * 0.8);
                right = secondX + secondCaret.width;
                bottom = secondCaret.y + (int) (secondCaret.height * 0.8);
            } else {
                // For example, firstX 600 and secondX 200 with width 40, height 1000 and marginY
                // 30 give columns 600–640 down to 970 and 200–240 from 30. The block between them
                // covers 240–600 from 30 to 970.
                canvas.drawRect(left, firstCaret.y - firstCaret.height / 2, firstX + firstCaret.width, getHeight() - marginY, paint);
                top = marginY;
                canvas.drawRect(secondCaret.x, top, secondCaret.x + secondCaret.width, secondCaret.height / 2 + secondCaret.y, paint);
                left = secondCaret.x + secondCaret.width;
                right = firstCaret.x;
                bottom = getHeight() - marginY;
            }
        }
        canvas.drawRect(left, top, right, bottom, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        super.onTouchEvent(e);
        // Fullscreen or a missing parser returns false so the event is left unconsumed; the checks
        // below consume it instead.
        if (this.reader.fullscreen) {
            return false;
        }
        if (reader.epubParser == null) {
            return false;
        }
        if (!touchEnabled) return true;

        if (this.reader.isSpreadMode) {
            return true;
        }

        // The position is recorded before the fillBackground check, so it stays current even while
        // the page is covered.
        touchX = (int) e.getX();
        touchY = (int) e.getY();

        if (fillBackground)
            return true;

        if (mode == SwipeDirection.NONE) {
            // In scroll mode the web view also gets the event. Older platforms ask for the element
            // name at once and skip blocked media and move events. Newer ones ask asynchronously
            // with page-scaled coordinates, and TouchReplyCallback acts once the reply arrives.
            if (!this.reader.isKitKatOrLater()) {
                String js = this.reader.elementNameAt(touchX, touchY);
                boolean blocked = this.reader.isBlockedMedia(js);
                if (!blocked) if (e.getAction() != MotionEvent.ACTION_MOVE)
                    this.reader.webView.onTouchEvent(e);
            } else {
                final int action = e.getAction();
                // Locale.US keeps the formatted digits ASCII in the script.
                String js = String.format(Locale.US, "getNodeName(%d,%d)", this.reader.toPageScaledX(touchX), this.reader.toPageScaledY(touchY));
                this.reader.webView.evaluateJavascript(js, new TouchReplyCallback(this, action, e));
            }

        }

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                caretDismissed = false;
                // In scroll mode a press only starts tracking and returns, so the caret code below
                // runs only in selection mode.
                if (enabled && mode == SwipeDirection.NONE) { // SCROLL MODE
                    reader.onTouchStart(touchX, touchY);
                    lastX = touchX;
                    return true;
                } else {
                    boolean firstSelected = carets[0] != null && carets[0].contains(touchX, touchY);
                    boolean secondSelected = carets[1] != null && carets[1].contains(touchX, touchY);
                    if (firstSelected || secondSelected) {
                        if (firstSelected && !secondSelected) {
                            dragCaret = carets[0];
                        } else if (!firstSelected && secondSelected) {
                            dragCaret = carets[1];
                        } else {
                            // When both hit boxes contain the touch, the caret whose origin is
                            // nearer wins and ties go to carets[1]. For example, touch (105,200)
                            // with carets at (100,200) and (110,200) picks carets[1].
                            double sd = Math.sqrt(Math.pow(carets[0].x - touchX, 2.0) + Math.pow(carets[0].y - touchY, 2.0));
                            double ed = Math.sqrt(Math.pow(carets[1].x - touchX, 2.0) + Math.pow(carets[1].y - touchY, 2.0));
                            if (sd >= ed) {
                                dragCaret = carets[1];
                            } else if (sd < ed) {
                                dragCaret = carets[0];
                            }
                        }
                    } else {
                        dragCaret = null;
                    }
                    pressPoint = new HitRegion(reader.lastTouchX, reader.lastOffset);
                    pressPoint.copyFrom(dragCaret);
                }
                if (reader.isDestroyed) {
                    ((EpubPageView) host).scrollToNextChapter();
                } else {
                    // A press outside both carets ends the selection and marks it dismissed, so
                    // this gesture triggers no tap simulation.
                    if (dragCaret == null) {
                        if (host != null) {
                            reader.cancelRedraw();
                            ((EpubPageView) host).scrollToNextChapter();
                        }
                        setActive(false);
                        caretDismissed = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (enabled && mode == SwipeDirection.NONE) { // SCROLL MODE
                    if (reader.isSwipeEnabled) {
                        moved = false;
                        // A move counts only when it is more than 10 px horizontally from the
                        // previous event.
                        moved = Math.abs(lastX - touchX) > 10;
                        if (moveCount >= moveThreshold && moved) {
                            if (!caretDismissed) {
                                reader.cancelRedraw();
                                if (reader.leftShadowView.mode != SwipeDirection.NONE) {
                                    reader.scrollToNextChapter();
                                }
                                reader.simulateTap(touchX, touchY);
                                moveCount = 0;
                            }
                        }
                        moveCount++;
                        lastX = touchX;
                    }
                    return true;
                } else if (dragCaret != null) {
                    if (host != null) {
                        // The dragged caret follows the finger with a fixed 40×40 box, and the
                        // host scrolls so the point stays reachable.
                        dragCaret.x = (touchX);
                        dragCaret.y = (touchY);
                        int ctrlW = 40;
                        int ctrlH = 40;

                        dragCaret.width = ctrlW;
                        dragCaret.height = ctrlH;

                        ((EpubPageView) host).scrollToPosition(touchX, touchY);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (enabled && mode == SwipeDirection.NONE) { // SCROLL MODE
                    reader.onTouchEnd(touchX, touchY);
                    return true;
                } else if (dragCaret != null) {
                    // Older platforms snap the caret to the caret found at the release point, or
                    // restore the press snapshot, and then extract the text. Newer ones ask the
                    // page asynchronously and let PageRefreshCallback finish.
                    if (!reader.isKitKatOrLater()) {
                        HitRegion hit = ((EpubPageView) host).getCaretAt(touchX, touchY);
                        if (hit != null)
                            dragCaret.copyFrom(hit);
                        else
                            dragCaret.copyFrom(pressPoint);
                        if (host != null)
                            ((EpubPageView) host).extractCurrentText();
                    } else {
                        String js = String.format(Locale.US, "getCaret(%d,%d)", this.reader.toPageScaledX(touchX), this.reader.toPageScaledY(touchY));
                        this.reader.webView.evaluateJavascript(js, new PageRefreshCallback(this));
                    }
                }
                caretDismissed = false;
                break;
            }
        }
        // After selection-mode events the first caret is re-marked. Both invalidate and
        // postInvalidate request a redraw.
        if (mode != SwipeDirection.NONE) {
            refreshCaretFlags();
            invalidate();
            postInvalidate();

        }

        // Every event reaching here is consumed, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }
}
