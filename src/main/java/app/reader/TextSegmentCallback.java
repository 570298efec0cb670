/*
 * Turns the result of a page search script into results for the pagination listener. It unescapes
 * the string, parses it into results and reports each one not found on an html or body node with
 * running overall and per-chapter counts. It then signals completion with an empty result.
 */
package app.reader;

import android.webkit.ValueCallback;

import java.util.ArrayList;

class TextSegmentCallback implements ValueCallback
{
    final EpubPageView reader;

    TextSegmentCallback(final EpubPageView reader1){ reader = reader1;}

    @Override
    public void onReceiveValue(Object param) {
        String value = (String) param;
        try {
            if (value != null && false == value.isEmpty()) {
                // Escaped newlines become real ones before quotes and backslashes are stripped;
                // otherwise the backslash would be removed and only the n would remain.
                value = value.replace("\\n", "\n");
                value = value.replace("\"", "");
                value = value.replace("\\", "");
                ArrayList resList = reader.parsePageList(value);

                if (resList != null) {
                    for (int i = 0; i < resList.size(); i++) {
                        SearchResult result = (SearchResult) resList.get(i);
                        if (reader.paginationListener != null) {
                            if (result != null && !result.nodeName.toLowerCase().equals("html") && !result.nodeName.toLowerCase().equals("body")) {
                                // The counters are pre-incremented, so the first result gets
                                // number 1 when both counters start at 0.
                                result.numberOfSearched = ++reader.matchCounter;
                                result.numberOfSearchedInChapter = ++reader.lastPosition;
                                reader.paginationListener.onItemFound(result);
                            }
                        }
                    }
                }
                // Completion is sent only for a non-empty result; a null or empty result reports
                // nothing at all.
                SearchResult lastItem = reader.createEmptyPageInfo();
                if (reader.paginationListener != null) reader.paginationListener.onFinished(lastItem);
            }
        } catch (Exception e) { e.printStackTrace();}
    }
}
