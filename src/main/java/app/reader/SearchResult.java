package app.reader;

/**
 * One hit of a book search: the element (uniqueIndex, nodeName) and character range of the hit in
 * its chapter, where the chapter lies in the book, how many hits were counted so far, and the text
 * around the hit. A result with uniqueIndex -1 marks the end of a chapter or of the search.
 */
public class SearchResult {
    public int uniqueIndex = -1;
    public String nodeName = "";
    public int startOffset;
    public int endOffset;
    public int chapterIndex;
    public String chapterTitle = "";
    public int pageIndex;
    public double pagePositionInChapter;
    public double pagePositionInBook;
    /** Hits counted in the whole search up to this one. */
    public int numberOfSearched;
    /** Hits counted in this chapter up to this one. */
    public int numberOfSearchedInChapter;
    public int numberOfPagesInChapter;
    public int numberOfChaptersInBook;
    public String text = "";
}
