package app.reader;

class ChapterLoadTask2 implements Runnable {
    final EpubPageView reader;
    final int chapterIndex;

    ChapterLoadTask2(EpubPageView z, int i) {
        this.reader = z;
        this.chapterIndex = i;
    }

    @Override
    public void run() {
        // Loads the chapter index that was fixed at construction.
        EpubPageView.loadChapterNow(this.reader, this.chapterIndex);
    }
}
