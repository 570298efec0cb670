package app.reader;

/**
 * One EncryptedKey element of encryption.xml; the parser keeps no value of it.
 */
public class EncryptedKey {
}
