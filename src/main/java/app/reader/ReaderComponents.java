package app.reader;

/**
 * One EncryptedData entry of encryption.xml, filled by EpubParser.parseEncryption.
 */
public class ReaderComponents {
    public ChapterText cipherData;
    public SpeechText      encryptionMethod;
    public KeyInfo keyInfo;
}
