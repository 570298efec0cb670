package app.reader;

/**
 * Paging facts of one chapter (ReaderView.getPageInfo): its pages and, laid out as one column,
 * its height in pixels.
 */
public class ChapterItem {
    public int chapterIndex;
    public int numberOfPages;
    public int height;
}
