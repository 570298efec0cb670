package app.reader;

/**
 * Tells the curl view how many pages it may turn through.
 */
interface PageCountSource {
    int getPageCount();
}
