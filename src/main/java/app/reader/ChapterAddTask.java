package app.reader;

class ChapterAddTask implements Runnable {
    final EpubPageView reader;

    final PageInfo chapter;

    ChapterAddTask(EpubPageView z, PageInfo i1) {
        this.reader = z;
        this.chapter = i1;
    }

    @Override
    public void run() {
        // Hides the captured chapter's item through the bridge when the task runs.
        this.reader.bridge.hideItem(this.chapter);
    }
}
