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

    /**
     * Same position when chapter, page, column and row all match. Other fields are ignored. A null
     * argument throws.
     */
    public boolean sameLayout(PageInfo other) {
        return other.chapterIndex == this.chapterIndex && other.pageIndex == this.pageIndex && other.columnIndex == this.columnIndex && other.rowIndex == this.rowIndex;
    }
}
