/*
 * Parses a JavaScript result string as an int and sends the reader to that page. Parse failures,
 * such as a non-numeric result, are printed and do not move the page.
 */
package app.reader;

import android.webkit.ValueCallback;

class PageIndexCallback2 implements ValueCallback {
    final EpubPageView reader;

    PageIndexCallback2(EpubPageView reader) {
        this.reader = reader;
    }

    @Override
    public void onReceiveValue(Object obj) {
        String str = (String) obj;
        try {
            int i = Integer.parseInt(str);
            this.reader.goToPage(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
