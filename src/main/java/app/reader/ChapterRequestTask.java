/*
 * Runnable that logs and then loads the captured chapter index; the log shows the reader's
 * prefetchIndex as it is at run time, not the captured index.
 */
package app.reader;

class ChapterRequestTask implements Runnable {
    final EpubPageView reader;
    final int chapterIndex;

    ChapterRequestTask(EpubPageView reader, int chapterIndex) {
        this.reader = reader;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void run() {
        this.reader.logDebug("### chapterIndexRequestedForLoad " + this.reader.prefetchIndex + " is about to be loaded");
        EpubPageView.loadChapterNow(this.reader, this.chapterIndex);
    }
}
