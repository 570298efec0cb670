/*
 * Checked exception that carries only a message.
 */
package app.reader;

class ReaderException extends Exception {
    public ReaderException(String str) {
        super(str);
    }
}
