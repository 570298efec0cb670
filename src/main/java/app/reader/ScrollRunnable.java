/*
 * Refreshes the owner's page view, passing it the owner's flipper.
 */
package app.reader;

class ScrollRunnable implements java.lang.Runnable {
    final EpubPageView owner;

    ScrollRunnable(EpubPageView outer) {
        owner = outer;
    }

    @Override
    public void run() {
        owner.refreshPageView(owner.flipper);
    }
}
