package app.reader;

/**
 * A plain holder; nothing here sets these fields.
 */
public class ReaderComponents {
    public ChapterText settings;
    public SpeechText      controller;
    public KeyInfo viewState;
}
