package app.reader;

class ChapterRequestTask implements Runnable {
    final EpubPageView reader;
    final int chapterIndex;

    ChapterRequestTask(EpubPageView z, int i) {
        this.reader = z;
        this.chapterIndex = i;
    }

    /**
     * Logs, then loads the chapter index that was captured when the task was created.
     */
    @Override
    public void run() {
        EpubPageView epubPageView = this.reader;
        epubPageView.logDebug("### chapterIndexRequestedForLoad " + epubPageView.prefetchIndex + " is about to be loaded");
        EpubPageView.loadChapterNow(this.reader, this.chapterIndex);
    }
}
