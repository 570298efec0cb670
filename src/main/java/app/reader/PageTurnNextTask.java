package app.reader;

/**
 * Second step of a page turn (after PageTurnTask cached the pages around the new one): the
 * curl view is brought up to date.
 */
class PageTurnNextTask implements Runnable {
    final PageTurnTask task;

    PageTurnNextTask(PageTurnTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.reader.updateCurlPages();
    }
}
