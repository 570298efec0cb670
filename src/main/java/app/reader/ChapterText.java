package app.reader;

/**
 * The CipherData of an EncryptedData entry: the URI of the encrypted file, null until assigned.
 */
public class ChapterText {
    public String uri;

    public ChapterText() {
    }
}
