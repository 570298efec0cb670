/*
 * Runnable that, when run, hands its stored link and the owner's reader to
 * EpubPageView.processSystemClick.
 */
package app.reader;

class ChapterOpenTask implements Runnable
{
    final PageWebViewClient owner;
    final String href;

    ChapterOpenTask(final PageWebViewClient owner1, final String href_){ owner = owner1; href = href_;}

    @Override
    public void run() {
        EpubPageView.processSystemClick(owner.reader, href);
    }
}
