/*
 * Runnable that defers a load: run passes the captured chapter index to
 * EpubPageView.loadChapterNow for the captured reader.
 */
package app.reader;

class ChapterLoadTask2 implements Runnable {
    final EpubPageView reader;
    final int chapterIndex;

    ChapterLoadTask2(EpubPageView reader, int chapterIndex) {
        this.reader = reader;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void run() {
        EpubPageView.loadChapterNow(this.reader, this.chapterIndex);
    }
}
