package app.reader;

/**
 * End of the render nudge (ProgressTask -> ... -> DelayedZoomTask), which scrolled the covered page
 * view through its chapter: back to the page shown.
 */
class ZoomFinishTask implements Runnable {
    final DelayedZoomTask task;

    ZoomFinishTask(DelayedZoomTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.host.task.task.reader.doScroll();
    }
}
