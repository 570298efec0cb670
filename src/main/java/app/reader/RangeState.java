/*
 * Mutable range of start and end offsets and chapters, plus a page and chapter, all starting at
 * zero or null.
 */
package app.reader;

class RangeState {
    int startOffset = 0;

    int endOffset = 0;

    int startChapter = 0;

    int endChapter = 0;
    int page = 0;
    PageInfo chapter = null;
}
