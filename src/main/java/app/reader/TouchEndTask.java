/*
 * When run, clears the reader's isInitialized flag and then calls gotoLeftPage2; the reader is
 * reached through three owner links.
 */
package app.reader;

class TouchEndTask implements Runnable {
    final ScrollStepTask2 holder;
    TouchEndTask(ScrollStepTask2 holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        EpubPageView reader = holder.owner.owner.owner.reader;
        reader.isInitialized = false;
        reader.gotoLeftPage2();
    }
}
