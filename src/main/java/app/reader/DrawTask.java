package app.reader;

class DrawTask implements Runnable {
    final EpubPageView reader;
    DrawTask(EpubPageView reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        // The caret start is mapped to screen coordinates when the task runs.
        EpubPageView reader = this.reader;
        reader.pageLoader.onPageCount(reader.toScreenX(reader.caretStartX), this.reader.toScreenY(this.reader.caretStartY));
    }
}
