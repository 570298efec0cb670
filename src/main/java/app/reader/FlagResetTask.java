/*
 * Runnable that clears the reader's isSpreadMode flag when run, so posting it delays the reset.
 */
package app.reader;

class FlagResetTask implements Runnable {
    final EpubPageView reader;

    FlagResetTask(EpubPageView reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        this.reader.isSpreadMode = false;
    }
}
