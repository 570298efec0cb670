package app.reader;

/**
 * End of the zoom nudge (ProgressTask -> ... -> DelayedZoomTask): scrolls to the end and back to
 * the current page, so the page shows at the zoom just set.
 */
class ZoomFinishTask implements Runnable {
    final DelayedZoomTask task;

    ZoomFinishTask(DelayedZoomTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        EpubPageView reader = this.task.host.task.task.reader;
        reader.scrollByPixels((int) reader.maxScroll);
        reader.goToPage(reader.currentPage2);
    }
}
