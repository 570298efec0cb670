package app.reader;

/**
 * Lets the local server leave out book resources (see ResourceFilter).
 */
interface ResourceListener {
    boolean isIgnoredResource(String fileName);
}
