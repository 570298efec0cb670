/*
 * Runnable that reports the reader's current page info to the page collection view as a page move.
 */
package app.reader;

class PageTurnTask2 implements Runnable
{
    final ContentReadTask owner;

    PageTurnTask2(final ContentReadTask owner1) { owner = owner1; }

    @Override
    public void run() {
        owner.owner.reader.pageCollectionView.onPageMoved(owner.owner.reader.pageInfo);
    }
}
