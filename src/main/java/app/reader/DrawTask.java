/*
 * Runnable that reports the caret start position, converted to screen coordinates when it runs, to
 * pageLoader.onPageCount.
 */
package app.reader;

class DrawTask implements Runnable {
    final EpubPageView reader;
    DrawTask(EpubPageView reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        this.reader.pageLoader.onPageCount(this.reader.toScreenX(this.reader.caretStartX), this.reader.toScreenY(this.reader.caretStartY));
    }
}
