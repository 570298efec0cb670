/*
 * Ends a simulated scroll. It clears the dragging and touching flags, cancels any text selection,
 * and clears the scrolling flag last.
 */
package app.reader;

class ScrollEndTask implements Runnable {
    final ScrollTask2 task;

    ScrollEndTask(ScrollTask2 scrollTask2) {
        this.task = scrollTask2;
    }

    @Override
    public void run() {
        this.task.reader.isDragging = false;
        this.task.reader.backgroundView.touching = false;
        this.task.reader.cancelSelection();
        this.task.reader.backgroundView.scrolling = false;
    }
}
