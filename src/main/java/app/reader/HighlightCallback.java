/*
 * Receives the string result of a highlight query, parses it into highlight rectangles, tags each
 * one with its highlight, and adds them all to the reader's chapter collection. Each callback
 * increments the reader's selectionIndex. Once that count reaches marginPx, the reader refreshes
 * its views or finishes the page load, depending on whether the left page is shown.
 */
package app.reader;

import android.webkit.ValueCallback;

class HighlightCallback implements ValueCallback {
    final EpubPageView reader;
    final PageInfo highlight;
    final EpubPageView sourceReader;

    HighlightCallback(EpubPageView reader, EpubPageView sourceReader, PageInfo highlight) {
        this.reader = reader;
        this.sourceReader = sourceReader;
        this.highlight = highlight;
    }

    @Override
    public void onReceiveValue(Object highlight) {
        // The cast sits before the try, so a value that is not a String throws out of this method.
        String result = (String) highlight;
        this.reader.logDebug("highlight result fetched " + result);
        try {
            if (!(result == null || result.isEmpty())) {
                HighlightRectList highlightRectList = new HighlightRectList(result, this.sourceReader, true);
                for (int i = 0; i < highlightRectList.size(); i++) {
                    TextRegion textRegion = highlightRectList.get(i);
                    textRegion.highlight = this.highlight;
                    int pageIndex = textRegion.pageIndex;
                    // Views are refreshed once for each rectangle on the current page while the
                    // left page is hidden, so this can happen several times in one callback.
                    if (pageIndex == this.reader.currentPage2 && !this.reader.isLeftPageShown()) {
                        this.reader.refreshViews();
                    }
                }
                this.reader.chapterCollection.addAll(highlightRectList);
                this.reader.logDebug("onReceive for " + result);
                this.reader.selectionIndex++;
                // Suppose marginPx is 3. After the second callback, selectionIndex is 2, so the
                // method returns early. Only the third callback goes on.
                if (this.reader.selectionIndex < this.reader.marginPx) {
                    return;
                }
                if (!this.reader.isLeftPageShown()) {
                    this.reader.refreshViews();
                    return;
                }
            }
            // Reached for a null or empty result, or when the count is reached while the left page
            // is shown.
            this.reader.finishPageLoad();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
