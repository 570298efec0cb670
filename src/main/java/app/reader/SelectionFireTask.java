/*
 * Deferred selection event. When run, it fires the reader's selection event with the page index,
 * highlight and segment held by the RectsCallback2 owner, but only if isSystemSelecting2 is still
 * true at that moment; otherwise it only logs.
 */
package app.reader;

class SelectionFireTask implements Runnable {
    final SegmentCallback holder;
    SelectionFireTask(SegmentCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (holder.owner.owner.reader.isSystemSelecting2()) {
            holder.owner.owner.reader.logDebug("fireSelectionEvent is called inside systemSelectionCommon");
            RectsCallback2 rects = holder.owner;
            rects.owner.reader.fireSelectionEvent(rects.pageIndex, rects.highlight, rects.segment);
        } else {
            holder.owner.owner.reader.logDebug("fireSelectionEvent is prevented for isSystemSelecting() false");
        }
    }
}
