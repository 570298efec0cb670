/*
 * Runnable that tells the reader's page collection view the page has moved, passing the current
 * page info, and then logs that the call was made.
 */
package app.reader;

class PageMovedTask implements Runnable
{
    final ContentReadCallback  callback;

    PageMovedTask(final ContentReadCallback  callback1){ callback = callback1;}

    @Override
    public void run() {
        callback.owner.owner.reader.pageCollectionView.onPageMoved(callback.owner.owner.reader.pageInfo);
        callback.owner.owner.reader.logDebug("pageMovedListener.onPageMoved(currentPageInformation) is called. ");
    }
}
