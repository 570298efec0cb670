/*
 * A Handler tied to the owning view that passes every message unchanged to the base Handler.
 */
package app.reader;

import android.os.Handler;

class PageHandler extends Handler {
    final EpubPageView owner;

    PageHandler(EpubPageView outer) {
        owner = outer;
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        super.handleMessage(msg);
    }
}
