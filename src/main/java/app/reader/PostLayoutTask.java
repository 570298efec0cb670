/*
 * After layout, extracts the selected text when pageLoader2 is set, then scrolls to (-1, -1) and
 * extracts the current text, all on the caret's host cast to EpubPageView.
 */
package app.reader;

class PostLayoutTask implements Runnable {
    final CaretView caret;

    PostLayoutTask(CaretView caret) {
        this.caret = caret;
    }

    @Override
    public void run() {
        if (((EpubPageView) this.caret.host).pageLoader2 != null) {
            ((EpubPageView) this.caret.host).extractSelectedText(0);
        }
        ((EpubPageView) this.caret.host).scrollToPosition(-1, -1);
        ((EpubPageView) this.caret.host).extractCurrentText();
    }
}
