package app.reader;

class ScrollEndTask implements Runnable {
    final ScrollTask2 task;

    ScrollEndTask(ScrollTask2 scrollTask2) {
        this.task = scrollTask2;
    }

    @Override
    public void run() {
        EpubPageView epubPageView = this.task.reader;
        epubPageView.isDragging = false;
        epubPageView.backgroundView.touching = false;
        // Drag and touch flags are cleared before the selection is cancelled. scrolling is cleared
        // last.
        epubPageView.cancelSelection();
        this.task.reader.backgroundView.scrolling = false;
    }
}
