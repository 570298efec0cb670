/*
 * Three ways a page turn can be shown: none, slide or curl.
 */
package app.reader;

public enum PageTurnMode {
    None,
    Slide,
    Curl
}
