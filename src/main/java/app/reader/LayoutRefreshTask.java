/*
 * Rebuilds the reader's page images: it recycles all cached bitmaps, caches again around the
 * current page, then updates the curl pages.
 */
package app.reader;

class LayoutRefreshTask implements Runnable
{
    final EpubPageView reader;
    LayoutRefreshTask(final EpubPageView reader1){ reader = reader1;}

    @Override
    public void run() {
        reader.pageCache.recycleAll();
        reader.cachePages(reader.currentPage2);
        reader.updateCurlPages();
    }
}
