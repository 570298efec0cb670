/*
 * Public interface that declares no methods at all.
 */
package app.reader;

public interface ReaderCallback {
}
