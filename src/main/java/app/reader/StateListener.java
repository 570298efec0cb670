/*
 * A single-method callback that takes a LoadState value, such as NORMAL or BUSY.
 */
package app.reader;

public interface StateListener {
    void onStateChanged(LoadState loadState);
}
