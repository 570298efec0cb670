package app.reader;

/**
 * Holder for one chapter's text. text is null until it is assigned.
 */
public class ChapterText {
    public String text;

    public ChapterText() {
    }
}
