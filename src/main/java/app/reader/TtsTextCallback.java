/*
 * Takes a chapter's text from a value callback, decodes it via the host and saves it on the spine
 * entry at chapter's index. It then loads the text into the host's animator, with 0 and null as
 * the last two arguments. With a text source present, the text is stored under the host web view's
 * chapter index before it is checked for null or empty, so only the log line differs. Exceptions
 * are printed and swallowed.
 */
package app.reader;

import android.webkit.ValueCallback;

import java.util.Objects;

class TtsTextCallback implements ValueCallback {

    final ReaderWebView chapter;
    final EpubPageView host;

    TtsTextCallback(EpubPageView outer, ReaderWebView chapter) {
        host = outer;
        this.chapter = chapter;
    }

    @Override
    public void onReceiveValue(Object obj) {
        String str = (String) obj;
        try {
            String decoded = host.decodeJsonString(str);
            this.host.epubParser.spine.get(chapter.chapterIndex).text = decoded;
            Objects.requireNonNull(this.host);
            host.animator.load(decoded, this.host.bookId, chapter.chapterIndex, 0, null);
            // Set only if load returns without throwing.
            host.animator.ready = true;
            if (this.host.textSource != null) {
                this.host.textSource.storeText(this.host.bookId, this.host.webView.chapterIndex, decoded);
                if (decoded != null) {
                    if (!decoded.isEmpty()) {
                        host.logDebug("# TTS: Body Text is extracted for chapter " + chapter.chapterIndex);
                    } else {
                        host.logDebug("# TTS: Empty Text is extracted for chapter " + chapter.chapterIndex);
                    }
                } else {
                    host.logDebug("# TTS: Null Text is extracted for chapter " + chapter.chapterIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
