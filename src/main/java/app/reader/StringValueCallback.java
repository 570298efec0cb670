/*
 * ValueCallback that stores a script's numeric result as info.endIndex.
 */
package app.reader;

import android.webkit.ValueCallback;

class StringValueCallback implements ValueCallback {
	final EpubPageView page;
	final PageInfo4 info;

	StringValueCallback(EpubPageView page, PageInfo4 info) {
		this.page = page;
		this.info = info;
	}

	@Override
	public void onReceiveValue(Object value) {
		String text = (String) value;

		try {
			int index = 0;
			// Null or empty text stores 0. A non-numeric string throws, so endIndex keeps its old
			// value and the trace is printed.
			if (text != null && !text.isEmpty()) {
				index = Integer.parseInt(text);
			}

			info.endIndex = index;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
