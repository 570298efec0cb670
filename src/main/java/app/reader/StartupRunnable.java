/*
 * Loads the book through EpubPageView.loadEpub. If that throws, the owner's selection flag is
 * cleared and the exception message logged instead of the exception propagating.
 */
package app.reader;

class StartupRunnable implements java.lang.Runnable {
    final EpubPageView owner;

    StartupRunnable(EpubPageView outer) {
        owner = outer;
    }

    @Override
    public void run() {
        try {
            EpubPageView.loadEpub(owner);
        } catch (Exception e) {
            EpubPageView.clearSelectionFlag(owner);
            owner.logDebug(e.getMessage());
        }
    }
}
