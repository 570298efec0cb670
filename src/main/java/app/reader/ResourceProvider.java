/*
 * Checks for, sizes and opens resources named by a book id and a path.
 */
package app.reader;

import java.io.InputStream;

public interface ResourceProvider {
    boolean exists(String bookId, String path);

    long getSize(String bookId, String path);

    InputStream open(String bookId, String path);
}
