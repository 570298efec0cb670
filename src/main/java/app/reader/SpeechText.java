package app.reader;

/**
 * Holder for one piece of text. text is null until it is assigned.
 */
public class SpeechText {
    public String text;

    public SpeechText() {
    }
}
