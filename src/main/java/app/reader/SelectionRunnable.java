/*
 * Logs, then reports a selection start to the owner's pageLoader2 with the page info and the start
 * and end regions turned into rects.
 */
package app.reader;

class SelectionRunnable implements java.lang.Runnable {
    final PageInfo pageInfo;
    final TextRegion startPoint;
    final TextRegion endPoint;
    final EpubPageView owner;

    SelectionRunnable(EpubPageView outer, PageInfo pageInfo, TextRegion startPoint, TextRegion endPoint) {
        this.owner = outer;
        this.pageInfo = pageInfo;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    @Override
    public void run() {
        this.owner.logDebug("selectionStated in isSystemSelectionEnabled ");
        owner.pageLoader2.onSelectionStart( this.pageInfo, this.startPoint.toRect(), this.endPoint.toRect());
    }
}
