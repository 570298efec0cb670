package app.reader;

/**
 * KeyInfo of an EncryptedData entry: the resource the key applies to.
 */
public class KeyInfo {
    public String resource;
}
