/*
 * Passes a received string to the owner's handleShakeSignal, skipping null and empty values. An
 * exception thrown by the handler is printed and not rethrown.
 */
package app.reader;

import android.webkit.ValueCallback;

class TextCallback implements ValueCallback {
    final EpubPageView owner;

    TextCallback(EpubPageView outer) {
        owner = outer;
    }

    @Override
    public void onReceiveValue(Object obj) {
        String str = (String) obj;
        if (str != null) {
            try {
                if (!str.isEmpty()) {
                    owner.handleShakeSignal(str);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
}
