package app.reader;

/**
 * The EncryptionMethod of an EncryptedData entry. algorithm is null until it is assigned.
 */
public class SpeechText {
    public String algorithm;

    public SpeechText() {
    }
}
