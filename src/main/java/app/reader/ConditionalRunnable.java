/*
 * Unless the owner's lastAction is 8, hides the cover and then clears the owner's selection flag.
 */
package app.reader;

class ConditionalRunnable implements java.lang.Runnable {
    final EpubPageView owner;

    ConditionalRunnable(EpubPageView outer) {
        owner = outer;
    }

    @Override
    public void run() {
        if (owner.lastAction != 8) {
            owner.hideCover();
            EpubPageView.clearSelectionFlag(owner);
        }
    }
}
