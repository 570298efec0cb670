package app.reader;

import java.util.ArrayList;

/**
 * The content of META-INF/encryption.xml: one ReaderComponents per EncryptedData element and one
 * EncryptedKey per EncryptedKey element.
 */
public class EncryptionData {
    public String uuid;
    public ArrayList<ReaderComponents> encryptedData = new ArrayList<>();
    public ArrayList<EncryptedKey> encryptedKeys = new ArrayList<>();
}
