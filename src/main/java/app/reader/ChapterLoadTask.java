/*
 * Runnable that, when run, only passes its stored link to the reader's debug log.
 */
package app.reader;

class ChapterLoadTask implements Runnable
{
    final PageWebViewClient owner;
    final String href;

    ChapterLoadTask(final PageWebViewClient owner1, final String href_){ owner = owner1; href = href_;}

    @Override
    public void run() {
        owner.reader.logDebugMessage(href);
    }
}
