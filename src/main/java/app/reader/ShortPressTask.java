/*
 * Runnable that sends a synthetic ACTION_UP at (60, 60), built by buildTouchEvent, to the reader
 * WebView; nothing is sent when buildTouchEvent returns null.
 */
package app.reader;

import android.view.MotionEvent;

class ShortPressTask implements Runnable {
	final EpubPageView page;
  final ReaderWebView webView;

	ShortPressTask(EpubPageView page, ReaderWebView webView) {
		this.page = page;
    this.webView = webView;
	}

	@Override
	public void run() {
		MotionEvent event = page.buildTouchEvent(60, 60, MotionEvent.ACTION_UP);
		if (event != null) {
			webView.onTouchEvent(event);
		}

	}
}
