/*
 * Runnable that passes its text to pageLoader.onQuery together with the caret start position,
 * converted to screen coordinates when it runs.
 */
package app.reader;

class ResultPostTask implements Runnable {
    final EpubPageView reader;
    final String text;

    ResultPostTask(EpubPageView reader, String text) {
        this.reader = reader;
        this.text = text;
    }

    @Override
    public void run() {
        this.reader.pageLoader.onQuery(this.reader.toScreenX(this.reader.caretStartX), this.reader.toScreenY(this.reader.caretStartY), this.text);
    }
}
