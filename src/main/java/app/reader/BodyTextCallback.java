/*
 * Takes the string value a callback delivers, decodes it through the host and keeps it as the text
 * of the spine entry at chapter's index. When the host has a text source, non-empty text is also
 * stored there, and empty or null text is only logged.
 */
package app.reader;

import android.webkit.ValueCallback;

class BodyTextCallback implements ValueCallback {

    final EpubPageView host;
    final ReaderWebView chapter;
    final ReaderWebView scanView;

    BodyTextCallback(EpubPageView outer, ReaderWebView chapter, ReaderWebView scanView) {
        host = outer;
        this.chapter = chapter;
        this.scanView = scanView;
    }
    public void onReceiveValue(Object obj) {
        String str = (String) obj;
        try {
            String decoded = host.decodeJsonString(str);
            // The spine entry is updated first and whatever the result, even when decoded is null
            // or empty and even without a text source.
            host.epubParser.spine.get(chapter.chapterIndex).text = decoded;
            if (host.textSource != null) {
                if (decoded != null) {
                    if (!decoded.isEmpty()) {
                        host.logDebug("# PBN : Body Text is extracted for chapter " + chapter.chapterIndex);
                        // The text source gets scanView's chapter index, while the spine entry
                        // above uses chapter's index.
                        host.textSource.storeText(host.bookId, this.scanView.chapterIndex, decoded);
                    } else {
                        host.logDebug("# PBN : Empty Text is extracted for chapter " + chapter.chapterIndex);
                    }
                } else {
                    host.logDebug("# PBN : Null Text is extracted for chapter " + chapter.chapterIndex);
                }
            }
        } catch (Exception e) {
            // An index outside the spine or a failed decode ends up here, and it is printed, not
            // rethrown.
            e.printStackTrace();
        }
    }
}
