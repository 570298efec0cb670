/*
 * Updates the reader's page collection view with the reader's current pageInfo.
 */
package app.reader;

class RefreshTask implements Runnable {
    final EpubPageView reader;

    RefreshTask(EpubPageView epubPageView) {
        this.reader = epubPageView;
    }

    @Override
    public void run() {
        this.reader.pageCollectionView.update(this.reader.pageInfo);
    }
}
