package app.reader;

import android.graphics.Rect;

/**
 * A reading position: the page the reader shows (ReaderView.getCurrentPosition) or one computed
 * from a saved book position (getPositionAt). EpubBookmark stores it in the bookmarks table and the
 * cloud bookmarks keep it as JSON (Gson reads and writes the fields).
 */
public class PageInfo3 extends app.reader.model.Bookmark {
    public int bookCode;
    public int code;
    public int chapterIndex;
    public int numberOfChaptersInBook;
    public int pageIndex;
    public int numberOfPagesInChapter;
    public String chapterTitle;
    public ItemList highlightsInPage;
    /** Position of the page in its chapter, 0 to 1. */
    public double pagePositionInChapter;
    /** Position of the page in the book, 0 to 1; getPositionAt takes it back. */
    public double pagePositionInBook;
    public String pageDescription;
    public int startIndex;
    public int endIndex;
    public int startOffset;
    public int endOffset;
    public String datetime;
    public int pageIndexInBook;
    public int numberOfPagesInBook;
    public int firstCharacterOffsetInPage;
    public int textLengthInPage;

    // the document (issue) the book belongs to and where its file lies
    public int documentId;
    public int issueId;
    public String filePath;
    /** The book position to start the reader at when the bookmark is opened. */
    public double position;
    /** The first words of the page. */
    public String text;
    public boolean selected;
    public boolean visible;
    public double scaleX;
    public double scaleY;

    // layout values EpubBookmark.fromPagingInfo copies along
    public int index;
    public Rect rect;
    public int rows;
    public int columns;
    public int width;
    public int height;
    public double scale;
    public double ratio;
    public int layoutId;
    public int offset;
    public String author;
    public String language;
    public String voice;
    public double scaleFactor;

    // Other names the callers read for the fields above.
    public int getChapter() { return chapterIndex; }
    public void setChapter(int chapter) { chapterIndex = chapter; }
    public int getPage() { return pageIndex; }
    public void setPage(int page) { pageIndex = page; }
    /** The document id, as the bookmark queries take it. */
    public long getB() { return documentId; }
    public int getC() { return pageIndex; }
    public int getF() { return numberOfPagesInChapter; }
    public double getI() { return pagePositionInChapter; }
    public String getP() { return datetime; }
    public void setP(String date) { datetime = date; }
}
