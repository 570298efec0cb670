/*
 * Takes a JavaScript result string, parses it as an int and moves the reader to that page; a
 * non-numeric result is caught and printed, and the page stays as it was.
 */
package app.reader;

import android.webkit.ValueCallback;

class IntCallback implements ValueCallback {
    final EpubPageView reader;

    IntCallback(EpubPageView z) {
        this.reader = z;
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
