package app.reader;

public class PageInfo {
    public int chapterIndex;
    public int columnCount;
    public int columnIndex;
    public String error;
    public int flag;
    public int lineCount;
    public int leftMargin;
    public int topMargin;
    public int rightMargin;
    public String label;
    public double scaleX;
    public double scaleY;
    public String text;
    public boolean visible;
    public int pageIndex;
    public boolean loaded;
    public int rowIndex;
    public boolean highlighted;
    public int spineIndex;
    public boolean active;
    /**
     * Starts at -1, unlike the other ints, which default to 0.
     */
    public int selectedIndex = -1;

    // As a highlight of the reader (EpubPageView): leftMargin is the book id and rightMargin the
    // chapter; the range runs from character startOffset of the element with unique index
    // chapterIndex to character endOffset of the element with unique index startIndex.
    public int startIndex;
    public int startOffset;
    public int endOffset;
    /** The text of the range as the page script returned it. */
    public String decodedText;
    /** Highlight colour (ARGB); 0 draws no fill. */
    public int style;
    /** Which note icon the bridge draws next to the highlight, when hasBitmap is set. */
    public int slot;
    public boolean hasBitmap;

    /**
     * Same position when chapter, page, column and row all match. Other fields are ignored. A null
     * argument throws.
     */
    public boolean sameLayout(PageInfo other) {
        return other.chapterIndex == this.chapterIndex && other.pageIndex == this.pageIndex && other.columnIndex == this.columnIndex && other.rowIndex == this.rowIndex;
    }
}
