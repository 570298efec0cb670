/*
 * Text with start and end positions; the no-argument form gives 0, 0 and an empty string.
 */
package app.reader;

public class PageRef {
    public int start;
    public int end;
    public String text;

    PageRef() {
        this.text = "";
        this.start = 0;
        this.end = 0;
    }

    PageRef(int start, int end, String text) {
        this.text = "";
        this.start = start;
        this.end = end;
        this.text = text;
    }
}
