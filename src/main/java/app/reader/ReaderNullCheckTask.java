/*
 * Runnable whose only effect is to throw NullPointerException when its stored reader is null.
 */
package app.reader;

import java.util.Objects;

class ReaderNullCheckTask implements Runnable {
    final EpubPageView reader;
    ReaderNullCheckTask(EpubPageView self) {
        this.reader = self;
    }

    @Override
    public void run() {
        Objects.requireNonNull(reader);
    }
}
