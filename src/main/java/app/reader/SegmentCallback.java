/*
 * Parses the rectangle JSON returned by the script into a HighlightRectList for the page reader
 * and appends it to the highlight's segment. Fifty milliseconds later it posts a
 * SelectionFireTask; if parsing fails, the error is printed and nothing is posted.
 */
package app.reader;

import android.os.Handler;
import android.webkit.ValueCallback;

class SegmentCallback implements ValueCallback
{
    final RectsCallback2 owner;
    SegmentCallback(final RectsCallback2 owner1){ owner = owner1; }

    @Override
    public void onReceiveValue(Object param) {
        String json = (String)param;
        try {
            HighlightRectList list = new HighlightRectList((String)json, owner.owner.pageReader, false);
            owner.segment.addAll(list);
            new Handler().postDelayed(new SelectionFireTask(this), 50);
        } catch (final Exception e) {e.printStackTrace();}
    }
}
