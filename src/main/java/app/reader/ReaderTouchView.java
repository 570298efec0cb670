/*
 * Turns touches into reader actions. A down event starts a gesture and records its x, and each
 * move is passed on as a tap. On release, a short horizontal travel turns the page by screen half
 * in full-screen mode, and a longer one ends the gesture. Touches are ignored in vertical scroll
 * mode or while there is no background view.
 */
package app.reader;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

class ReaderTouchView extends View
{
    int downX;
    EpubPageView reader;
    public ReaderTouchView(final Context context) {super(context);}

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        super.onTouchEvent(event);
        if (reader.isVerticalScroll) return false;
        if (reader.backgroundView == null) return false;
        float f = event.getX(), f2 = event.getY();
        int x = (int)f, y = (int)f2;

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                reader.simulateTap(x, y); return true;
            }
            case MotionEvent.ACTION_DOWN:{
                reader.onTouchStart(x, y); downX = x; return true;
            }
            case MotionEvent.ACTION_UP: {
                final int value = Math.abs(x - downX);
                // a short horizontal movement counts as a tap that turns the page
                if (value < 8) {
                    if (reader.isFullScreen) {
                        final int half = getWidth() / 2;
                        // On a view 1080 wide, half is 540, so a tap at x 200 turns left and a tap
                        // at x 700 turns right.
                        if (x < half) {
                            reader.turnLeft();
                        }
                        else {
                            reader.turnRight();
                        }
                    }
                }
                else reader.onTouchEnd(x, y);
                // After a release the event is always reported as not consumed.
                return false;
            }
        }
        return true;
    }
}
