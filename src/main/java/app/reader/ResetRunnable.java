/*
 * When run, sets the owner's view state back to LoadState.NORMAL.
 */
package app.reader;

class ResetRunnable implements java.lang.Runnable {
    final EpubPageView owner;

    ResetRunnable(EpubPageView outer) {
        owner = outer;
    }

    @Override
    public void run() {
        owner.setViewState(LoadState.NORMAL);
    }
}
