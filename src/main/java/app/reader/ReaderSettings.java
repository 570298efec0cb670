package app.reader;

public class ReaderSettings {
    public String author;
    public boolean autoPlay;
    public int chapterIndex;
    public String cssPath;
    public int endIndex;
    public String fontName;
    public int fontSize;
    public PageMetrics layout;
    public String language;
    public String text;
    public String title;
    public String voice;
    public int startIndex;

    /**
     * Text fields start as empty strings, not null, so they can be read without null checks.
     * layout stays null and the indexes stay 0.
     */
    public ReaderSettings() {
        String str = new String();
        this.title = str;
        this.text = new String();
        this.author = new String();
        this.language = new String();
        this.voice = new String();
        this.autoPlay = false;
        this.cssPath = new String();
        this.fontName = new String();
        this.fontSize = 0;
    }
}
