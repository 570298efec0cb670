/*
 * An empty marker type. The SelectionCallback constructor takes one, and ReaderWebView passes
 * null.
 */
package app.reader;

class MarkerToken {
    MarkerToken() {}
}
