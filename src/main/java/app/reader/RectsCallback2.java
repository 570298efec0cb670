/*
 * Second step of a selection highlight. It stores the text returned by the script on the highlight
 * unless that text is empty or "null". It then asks the page script for the selection's rectangles
 * and hands them to a SegmentCallback. The segment list is emptied first, so the new rectangles
 * replace any old ones.
 */
package app.reader;

import android.webkit.ValueCallback;

import java.util.Locale;

class RectsCallback2 implements ValueCallback
{
    final PageInfo highlight;
    final int pageIndex,startX,startY,endX,endY;
    final SelectionTextCallback owner;
    final HighlightRectList segment;

    RectsCallback2(final SelectionTextCallback owner1, final PageInfo highlight_,final int startX_, final int startY_, final int endX_, final int endY_, final HighlightRectList segment_, final int pageIndex_){
        highlight = highlight_; owner = owner1; startX = startX_;startY = startY_;endX = endX_;endY = endY_;segment = segment_;pageIndex= pageIndex_;}

    @Override
    public void onReceiveValue(Object param) {
        final String json = (String) param;
        try {
            if (json != null && false == json.isEmpty() && false == json.equalsIgnoreCase("null")) {
                highlight.text = owner.reader.decodeJsonString(json);
            }

            // Locale.US keeps the digits ASCII, giving for example getRects(10,20,300,40).
            String cmd = String.format(Locale.US, "getRects(%d,%d,%d,%d)", startX, startY, endX, endY);
            if (segment != null) segment.rects.clear();
            owner.reader.webView.evaluateJavascript(cmd, new SegmentCallback(this));
        }catch (Exception  e) {e.printStackTrace();}
    }
}
