/*
 * Handler that answers every message, whatever its contents, by calling fillTtsRects(null) on the
 * reader; requireNonNull throws first if the reader is null.
 */
package app.reader;

import android.os.Handler;
import android.os.Message;

import java.util.Objects;

class ReaderHandler2 extends Handler {
    final EpubPageView reader;

    ReaderHandler2(EpubPageView reader) {
        this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg) {
        Objects.requireNonNull(this.reader);
        this.reader.fillTtsRects(null);
    }
}
