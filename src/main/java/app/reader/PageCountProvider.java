/*
 * Derives a page count from the reader: 2 before it is initialized, otherwise totalPages plus 2,
 * or plus 3 once finished; 10 finished pages give 13.
 */
package app.reader;

class PageCountProvider implements PageCountSource {
    final EpubPageView reader;

    @Override
    public int getPageCount() {
        if (!this.reader.initialized) {
            return 2;
        }
        if (this.reader.isFinished()) {
            return this.reader.totalPages + 3;
        }
        return this.reader.totalPages + 2;
    }

    PageCountProvider(EpubPageView reader, ReaderHandler handler) {
        this.reader = reader;
    }
}
