/*
 * Reports the end of a selection to pageLoader2. When the owner is not destroyed and the left
 * shadow view's mode is TORIGHT, the end region is passed as both rects. Otherwise, including
 * after the owner is destroyed, start and end are passed as they are.
 */
package app.reader;

class SwipeAnimRunnable implements java.lang.Runnable {

    final PageInfo pageInfo;
    final TextRegion startPoint;
    final TextRegion endPoint;
    final EpubPageView owner;

    SwipeAnimRunnable(EpubPageView outer, PageInfo pageInfo, TextRegion startPoint, TextRegion endPoint) {
        owner = outer;
        this.pageInfo = pageInfo;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    @Override
    public void run() {
        if (!owner.isDestroyed && owner.leftShadowView.mode == SwipeDirection.TORIGHT) {
            owner.pageLoader2.onSelectionEnd(this.pageInfo, this.endPoint.toRect(), this.endPoint.toRect());
        } else {
            owner.pageLoader2.onSelectionEnd(this.pageInfo, this.startPoint.toRect(), this.endPoint.toRect());
        }
    }
}
