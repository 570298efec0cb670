/*
 * Passes the stored PageInfo to the reader bridge's showItem, so that call can be queued and run
 * later.
 */
package app.reader;

class ShowItemTask implements Runnable {
    final EpubPageView reader;
    final PageInfo item;

    ShowItemTask(EpubPageView epubPageView, PageInfo pageInfo) {
        this.reader = epubPageView;
        this.item = pageInfo;
    }

    @Override
    public void run() {
        reader.bridge.showItem(item);
    }
}
