/*
 * ValueCallback for the result of a page script; the value arrives as an Object and is cast to
 * String.
 */
package app.reader;

import android.webkit.ValueCallback;

class ClipboardCallback implements ValueCallback {
	final EpubPageView page;

	ClipboardCallback(EpubPageView page) {
		this.page = page;
	}
      
	@Override
	public void onReceiveValue(Object value) {
		String text = (String)value;
	}
      
}
