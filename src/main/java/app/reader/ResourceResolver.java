/*
 * Checks for and loads resources by scheme and path, returning a ChapterStream.
 */
package app.reader;

public interface ResourceResolver {
    boolean exists(String scheme, String path);

    ChapterStream load(String scheme, String path);
}
