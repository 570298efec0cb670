/*
 * Runnable that, when run, passes its stored reader to the static EpubPageView.resetReader.
 */
package app.reader;

class ReaderResetTask implements Runnable {
    final EpubPageView reader;

    ReaderResetTask(EpubPageView self) {
        this.reader = self;
    }

    @Override
    public void run() {
        EpubPageView.resetReader(reader);
    }
}
