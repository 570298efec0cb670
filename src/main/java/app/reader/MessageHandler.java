/*
 * A Handler that, for every message, checks that the owner is non-null and calls
 * EpubPageView.onHandlerMessage with null, ignoring what the message holds.
 */
package app.reader;

import android.os.Handler;
import android.os.Message;

import java.util.Objects;

class MessageHandler extends Handler {
    final EpubPageView owner;

    MessageHandler(EpubPageView outer) {
        owner = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        Objects.requireNonNull(owner);
        EpubPageView.onHandlerMessage(owner, null);
    }
}
