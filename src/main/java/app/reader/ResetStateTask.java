/*
 * Ends a drag and selection through the TouchRepeatTask's reader: clears both dragging flags,
 * calls stopSelection, then marks the background view's selection inactive.
 */
package app.reader;

class ResetStateTask implements Runnable {
    final TouchRepeatTask controller;

    @Override
    public void run() {
        this.controller.reader.isDragging = false;
        this.controller.reader.backgroundView.dragging = false;
        this.controller.reader.stopSelection();
        this.controller.reader.backgroundView.selectionActive = false;
    }

    ResetStateTask(TouchRepeatTask controller) {
        this.controller = controller;
    }
}
