/*
 * Runnable that updates the reader's layer type and then follows the link saved as the reader's
 * last selection.
 */
package app.reader;

class ReaderStartTask implements Runnable
{
    final PageWebViewClient reader;

    ReaderStartTask(final PageWebViewClient reader1){
        reader = reader1;
    }

    @Override
    public void run() {
        reader.reader.updateLayerType();
        reader.reader.followLink(reader.reader.lastSelection);
    }
}
