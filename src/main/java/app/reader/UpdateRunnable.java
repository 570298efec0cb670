/*
 * Shows the owner's current chapter in pageCollectionView, then clears the isVideoLoading flag.
 */
package app.reader;

class UpdateRunnable implements java.lang.Runnable {
    final EpubPageView owner;

    UpdateRunnable(EpubPageView outer) {
        owner = outer;
    }

    @Override
    public void run() {
        owner.pageCollectionView.showChapter(owner.getCurrentChapter());
        owner.isVideoLoading = false;
    }
}
