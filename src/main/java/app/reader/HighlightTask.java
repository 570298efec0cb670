/*
 * Runnable that passes its stored highlight to the reader's bridge, and does nothing while the
 * reader has no bridge.
 */
package app.reader;

class HighlightTask implements Runnable
{
    final EpubPageView reader;
    final PageInfo highlight;

    HighlightTask(final EpubPageView reader1, final PageInfo highlight_){ reader = reader1; highlight = highlight_;}

    @Override
    public void run() {
        if ( reader.bridge != null ) reader.bridge.highlightItem(highlight);
    }
}
