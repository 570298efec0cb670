package app.reader;

import java.util.ArrayList;

/**
 * Contract for looking up and updating pages by PageMetrics, selecting, highlighting and removing
 * pages by id, getting rectangles and text by page and match index, and storing and loading text.
 */
public interface ReaderController {
    int findPage(PageMetrics pageMetrics);

    PageMetrics resolvePage(PageMetrics pageMetrics);

    void setPageIndex(int index);

    void addAnnotation(ReaderSettings settings);

    void removePage(int pageId);

    void selectPage(int pageId);

    ArrayList getRects(int pageId, int matchIndex);

    String getSelectedText(int pageId, int matchIndex);

    void highlightPage(int pageId);

    void updatePage(PageMetrics pageMetrics);

    void storeText(int chapterIndex, int pageIndex, String text);
    void loadText(int bookId);
}
