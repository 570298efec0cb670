/*
 * Calls the reader's pageLoader seek with the start and end fixed at construction, so the seek can
 * be queued and run later.
 */
package app.reader;

class SeekTask implements Runnable {
    final EpubPageView reader;
    final int end;
    final int start;

    SeekTask(EpubPageView epubPageView, int start, int end) {
        this.reader = epubPageView;
        this.start = start;
        this.end = end;
    }

    @Override
    public void run() {
        this.reader.pageLoader.seek(this.start, this.end);
    }
}
