/*
 * Bundles an input stream with a long timestamp, which ResourceResolver.load returns.
 */
package app.reader;

import java.io.InputStream;

public class ChapterStream {
    public InputStream stream;
    public long timestamp;

}
