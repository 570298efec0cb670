/*
 * Runnable that passes the chapter, the caret start in screen coordinates and both text regions as
 * rectangles to bridge.layoutItem. All are converted when it runs, so changes made after
 * construction are used.
 */
package app.reader;

class SelectionLoadTask implements Runnable {
    final EpubPageView reader;
    final PageInfo chapter;
    final TextRegion startSegment;
    final TextRegion endSegment;

    SelectionLoadTask(EpubPageView reader, PageInfo chapter, TextRegion startSegment, TextRegion endSegment) {
        this.reader = reader;
        this.chapter = chapter;
        this.startSegment = startSegment;
        this.endSegment = endSegment;
    }

    @Override
    public void run() {
        this.reader.bridge.layoutItem(this.chapter, this.reader.toScreenX(this.reader.caretStartX), this.reader.toScreenY(this.reader.caretStartY), this.startSegment.toRect(), this.endSegment.toRect());
    }
}
