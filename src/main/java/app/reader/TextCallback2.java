/*
 * Passes a non-null, non-empty JavaScript result to handleUrlCommand; null or empty results are
 * ignored, and exceptions thrown by the handler are printed rather than passed on.
 */
package app.reader;

import android.webkit.ValueCallback;

class TextCallback2 implements ValueCallback {
    final EpubPageView reader;

    TextCallback2(EpubPageView reader) {
        this.reader = reader;
    }

    @Override
    public void onReceiveValue(Object obj) {
        String text = (String) obj;
        if (text != null) {
            try {
                if (!text.isEmpty()) {
                    this.reader.handleUrlCommand(text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
