package app.reader;

/**
 * Where a TouchState comes from; PageFlipView passes none.
 */
interface TouchSource {
}
