/*
 * Turns taps near the left or right edge of the background into page turns, only while the page is
 * full screen. When pageTurnMode is anything but None the page curls, otherwise it jumps straight
 * to the next or previous page.
 */
package app.reader;

import android.view.MotionEvent;
import android.view.View;

class BackgroundTouchListener implements View.OnTouchListener {
	final EpubPageView page;

	BackgroundTouchListener(EpubPageView page) {
		this.page = page;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		PageTurnMode none = PageTurnMode.None;
		// With no parser there is no book to turn, so the tap is passed on untouched.
		if (page.epubParser == null) {
			return false;
		} else {
			int[] location = new int[2];
			page.leftShadow.getLocationOnScreen(location);
			int x = (int)event.getX();
			event.getY();

			// Left zone is the first fifth of leftShadow's width, so for a width of 1000, x must
			// be below 200.
			if (x < page.leftShadow.getWidth() / 5) {
				if (page.isFullScreen) {
					if (page.pageTurnMode != none) {
						page.logDebug("curlToLeft is called inside BackgroundListener onTouch # 5");
						page.curlToLeft2();
					} else {
						page.logDebug("gotoToLeft is called inside BackgroundListener onTouch # 6");
						page.gotoLeftPage2();
					}
				}
			}

			// Right zone starts past 80% of the width, so for a width of 1000, x must be above
			// 800; taps in between turn nothing.
			if (x > (int)(page.leftShadow.getWidth() * 0.8F)) {
				if (page.isFullScreen) {
					if (page.pageTurnMode != none) {
						page.curlToRight2();
						page.logDebug("curlToRight is called inside BackgroundListener onTouch # 7");
					} else {
						page.logDebug("gotoRightPage is called inside BackgroundListener onTouch # 8");
						page.gotoRightPage2();
					}
				}
			}

            // Always false, so the view still receives the touch event after any page turn.
            return false;
		}
	}
}
