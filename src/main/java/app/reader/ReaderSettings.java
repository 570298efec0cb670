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

    // as a spine item (EpubParser): the itemref, its file and SMIL narration, its place in the spine
    public String idref = "";
    public String url = "";
    public String href = "";
    public String linear = "yes";
    public String mediaOverlayUrl;
    public boolean hasMediaOverlay;
    public int index;
    /** Background scan of the chapter: 0 not started, 1 loading, 2 text extracted. */
    public int loadState;

    /**
     * Text fields start as empty strings, not null, so they can be read without null checks.
     * layout stays null and the indexes stay 0.
     */
    public ReaderSettings() {
        this.title = new String();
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
