/*
 * Runnable that, when run, calls the reader's bridge.hideItem with the chapter it captured.
 */
package app.reader;

class ChapterAddTask implements Runnable {
    final EpubPageView reader;

    final PageInfo chapter;

    ChapterAddTask(EpubPageView reader, PageInfo chapter) {
        this.reader = reader;
        this.chapter = chapter;
    }

    @Override
    public void run() {
        this.reader.bridge.hideItem(this.chapter);
    }
}
