/*
 * A callback with a completion signal and a notice that an integer index changed.
 */
package app.reader;

interface PageListener2 {
    void onDone();

    void onIndexChanged(int i);
}
