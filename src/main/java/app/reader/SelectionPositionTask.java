/*
 * Reports a query at the caret start. When run, it reads caretStartX and caretStartY, converts
 * them to screen coordinates and passes them with the stored text to pageLoader.onQuery.
 */
package app.reader;

class SelectionPositionTask implements Runnable {
    final EpubPageView reader;
    final String text;
    SelectionPositionTask(EpubPageView self, String txt) {
        this.reader = self;
        this.text = txt;
    }

    @Override
    public void run() {
        EpubPageView epubPageView = reader;
        ContentListener contentListener = epubPageView.pageLoader;
        int posX = epubPageView.toScreenX(epubPageView.caretStartX);
        EpubPageView epubPageView2 = reader;
        contentListener.onQuery(posX, epubPageView2.toScreenY(epubPageView2.caretStartY), text);
    }
}
