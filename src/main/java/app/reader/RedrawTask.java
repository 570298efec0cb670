/*
 * Runnable that passes the caret start in screen coordinates and the reader's pendingUpdate, both
 * read when it runs, to pageLoader.onUpdate.
 */
package app.reader;

class RedrawTask implements Runnable {
    final EpubPageView reader;

    RedrawTask(EpubPageView reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        this.reader.pageLoader.onUpdate(this.reader.toScreenX(this.reader.caretStartX), this.reader.toScreenY(this.reader.caretStartY), this.reader.pendingUpdate);
    }
}
