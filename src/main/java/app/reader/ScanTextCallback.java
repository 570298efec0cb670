/*
 * Handles the text a scan load returns for a chapter. It decodes the text via the host, saves it
 * on the chapter's spine entry, lets the host load the page if it is ready, then marks the load
 * finished. Non-empty text also goes to the host's text source when there is one, and a pending
 * search then runs in the chapter. Any exception is printed and swallowed, so a failure partway
 * through leaves the later steps, including the flag updates, undone.
 */
package app.reader;

import android.webkit.ValueCallback;

class ScanTextCallback implements ValueCallback {
    final EpubPageView host;
    final ReaderWebView chapter;
    final ReaderWebView scanView;

    ScanTextCallback(EpubPageView outer, ReaderWebView i, ReaderWebView j) {
        host = outer;
        chapter = i;
        scanView = j;
    }

    @Override
    public void onReceiveValue(Object value) {
        String rawJson = (String) value;
        try {
            host.logDebug("processBodyTextForScan #3-1 for chapter " + chapter.chapterIndex);
            String text = host.decodeJsonString(rawJson);
            // The chapter index must lie inside the spine, or get throws before anything is
            // stored.
            ReaderSettings settings = host.epubParser.spine.get(chapter.chapterIndex);
            settings.text = text;
            // Runs after the text is set but before loadState becomes 2 and scanned is set, so it
            // sees the text but not those flags.
            host.loadPageIfReady(chapter.chapterIndex);
            // Moves loadState from the 1 set by ChapterLoadRunnable when the scan load started to
            // 2.
            settings.loadState = 2;
            chapter.scanned = true;
            host.logDebug("processBodyTextForScan #3-2 for chapter " + chapter.chapterIndex);
            if (host.textSource != null) {
                if (text != null) {
                    if (!text.isEmpty()) {
                        host.logDebug("processBodyTextForScan #3-3 for chapter " + chapter.chapterIndex);

                        host.logDebug("# PBS : Body Text is extracted for chapter " + chapter.chapterIndex);
                        // Stored under scanView's chapter index, while the spine entry above uses
                        // chapter's index.
                        host.textSource.storeText(host.bookId, scanView.chapterIndex, text);
                    }else {
                        host.logDebug("PBS : Empty Text is extracted for chapter " + chapter.chapterIndex);
                    }
                }else{
                    host.logDebug("PBS : Null Text is extracted for chapter " + chapter.chapterIndex);
                }

            }

            // Runs last, so the search finds this chapter's text already in its spine entry.
            if (host.searchPending) {
                host.searchInChapter(chapter.chapterIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
