package app.reader;

/**
 * Reports what the reader shows: the chapter, whether it is ready for input, and the position.
 */
public interface PageListener3 {
    void showChapter(int chapterIndex);
    void setActive(boolean active);
    void onPageMoved(PageInfo3 position);
    void update(PageInfo3 position);
}
