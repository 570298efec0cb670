/*
 * First step of a selection highlight. It parses the selection data returned by the script into
 * the reader's current highlight and clamps the highlight's end to the text on the current page.
 * It then copies the highlight into a new PageInfo tagged with the page reader's book id and
 * current chapter. Before KitKat, the text and rectangles are built natively and applied at once.
 * From KitKat on, the text is fetched by script and RectsCallback2 continues the chain.
 */
package app.reader;

import android.webkit.ValueCallback;

import java.util.Locale;

class SelectionTextCallback implements ValueCallback
{
    final int pageIndex;
    final EpubPageView reader,pageReader;
    SelectionTextCallback(final EpubPageView reader1, final EpubPageView pageReader1, final int pageIndex_){ reader = reader1; pageReader = pageReader1; pageIndex = pageIndex_;}

    @Override
    public void onReceiveValue(Object param) {
        final String value = (String) param;
        try {
            if (value != null && false == value.isEmpty()) {
                reader.parseSelection(value);
                if (reader.currentHighlight != null) {
                    int end = reader.pageInfo.firstCharacterOffsetInPage + reader.pageInfo.textLengthInPage;
                    // First character 100 and length 50 give an end of 150, so an end offset of
                    // 170 becomes 149. When the end is 0 or less, the clamp is skipped.
                    if (reader.currentHighlight.endOffset > end && end > 0) {
                        reader.logDebug("currentHighlight.endOffset is set from" + reader.currentHighlight.endOffset + " to " + end);
                        reader.currentHighlight.endOffset = end - 1;
                    }

                    PageInfo pageInfo = new PageInfo();
                    HighlightRectList rectList = new HighlightRectList(pageReader);

                    int chapterIndex = reader.currentHighlight.chapterIndex;
                    int startOffset = reader.currentHighlight.startOffset;
                    int startIndex = reader.currentHighlight.startIndex;
                    int endOffset = reader.currentHighlight.endOffset;

                    // The book id and the current chapter are stored in the margin fields.
                    pageInfo.leftMargin = pageReader.bookId;
                    pageInfo.rightMargin = pageReader.getCurrentChapter();

                    pageInfo.chapterIndex = chapterIndex;
                    pageInfo.startIndex = startIndex;
                    pageInfo.startOffset = startOffset;
                    pageInfo.endOffset = endOffset;
                    pageInfo.text = new String(reader.currentHighlight.text);

                    if (!pageReader.isKitKatOrLater()) {
                        pageInfo.text = reader.decodeJsonString(pageReader.getPageUrl());
                        HighlightRectList segment = pageReader.buildSelectionRange(chapterIndex, startOffset, startIndex, endOffset, false);
                        reader.applyHighlight(pageIndex, pageInfo, segment);
                    } else {
                        String cmd = String.format(Locale.US, "getTextByUniqueIndexes(%d,%d,%d,%d)", chapterIndex, startOffset, startIndex, endOffset);
                        // The four values go into RectsCallback2's x and y slots, and it forwards
                        // them unchanged to getRects.
                        reader.webView.evaluateJavascript(cmd, new RectsCallback2(this, pageInfo, chapterIndex, startOffset, startIndex, endOffset, rectList, pageIndex));
                    }
                }
            }
        } catch (Exception e) {e.printStackTrace();}
    }
}
