/*
 * Receives the script result that describes the current page and splits it into page count, first
 * character, text length and page markup, which it writes into the reader's page info. In spread
 * mode it calls findBridge again until the chapter's last page is reached, and then it leaves
 * spread mode. Otherwise it posts a PageMovedTask, so the page collection view hears about the
 * move from the handler's queue.
 */
package app.reader;

import android.os.Handler;
import android.webkit.ValueCallback;

class ContentReadCallback implements ValueCallback
{
    final ContentReadTask owner;

    ContentReadCallback(final ContentReadTask owner1){ owner = owner1;}

    @Override
    public void onReceiveValue(Object param) {
        String value = (String) param;
        try {
            if (value != null) {
                // The -1 defaults remain when the result does not split into exactly four parts,
                // and the count check below then leaves the known page count unchanged.
                int pageCount = -1, firstCharacter = -1, textLength = -1;
                String html = new String();
                // the script returns four values joined by this separator
                String separator = "ASDFASDFASDF";
                String[] toks = value.split(separator);

                if (toks != null && toks.length == 4) {
                    pageCount = EpubPageView.parseQuotedInt(owner.owner.reader, toks[0]);
                    firstCharacter = EpubPageView.parseQuotedInt(owner.owner.reader, toks[1]);
                    textLength = EpubPageView.parseQuotedInt(owner.owner.reader, toks[2]);
                    html = owner.owner.reader.decodeJsonString(toks[3]);
                }

                // On the first page the length spans the text length plus the first character, e.g.
                // 120 + 30 gives 150; on later pages the first character becomes the start.
                if (owner.owner.reader.currentPage2 == 0) {
                    owner.owner.reader.pageInfo.firstCharacterOffsetInPage = 0;
                    owner.owner.reader.pageInfo.textLengthInPage = textLength + firstCharacter;
                } else {
                    owner.owner.reader.pageInfo.firstCharacterOffsetInPage = firstCharacter;
                    owner.owner.reader.pageInfo.textLengthInPage = textLength;
                }
                owner.owner.reader.pageInfo.pageDescription = html;
                // A negative count never overwrites the known page count.
                if (owner.owner.reader.pageInfo.numberOfPagesInChapter != pageCount && pageCount >= 0) {
                    owner.owner.reader.pageInfo.numberOfPagesInChapter = pageCount;
                    owner.owner.reader.totalPages = pageCount;
                }

                html.equalsIgnoreCase(owner.owner.reader.lastContent);
                // Stores this page's markup as the reader's last content for the next result.
                owner.owner.reader.lastContent = html;
            }

            if (owner.owner.reader.isSpreadMode) {
                // Returning here means no page-moved notice is posted while the reader is still
                // moving toward the last page. For example, with 10 pages it keeps going until
                // pageIndex is 9.
                if (owner.owner.reader.pageInfo.pageIndex != (owner.owner.reader.pageInfo.numberOfPagesInChapter - 1)) {
                    owner.owner.reader.logDebug("should goto the last page");
                    EpubPageView.findBridge(owner.owner.reader);return;
                }
                else owner.owner.reader.isSpreadMode = false;
            }

            // A Handler built with no arguments posts to the looper of the current thread.
            new Handler().post(new PageMovedTask(this));
        } catch (final Exception e) {e.printStackTrace();}
    }
}
