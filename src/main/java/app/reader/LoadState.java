/*
 * States taken by setViewState and StateListener. ResetRunnable sets the state back to NORMAL.
 */
package app.reader;

public enum LoadState {
    NORMAL,
    LOADING,
    ROTATING,
    BUSY
}
