/*
 * Runnable that logs, then passes its text to pageLoader.onChapterText together with the caret
 * start position, converted to screen coordinates when it runs.
 */
package app.reader;

class DispatchTask implements Runnable {
    final EpubPageView reader;
    final String text;

    DispatchTask(EpubPageView reader, String text) {
        this.reader = reader;
        this.text = text;
    }

    @Override
    public void run() {
        this.reader.logDebug("video routine #3");
        this.reader.pageLoader.onChapterText(this.reader.toScreenX(this.reader.caretStartX), this.reader.toScreenY(this.reader.caretStartY), this.text);
    }
}
