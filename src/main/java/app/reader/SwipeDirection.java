/*
 * Direction modes. SwipeAnimRunnable treats TORIGHT specially when it reports a selection end.
 */
package app.reader;

enum SwipeDirection {
    NONE,
    NORMAL,
    TORIGHT,
    TOLEFT;
}
