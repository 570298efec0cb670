/*
 * Builds highlight regions from a JavaScript result, ties each region to the chapter, marks it
 * visible, adds the regions to the owner's chapter collection and asks two views to redraw.
 * postInvalidate allows the redraw request from any thread. Failures while parsing or adding are
 * printed and skipped.
 */
package app.reader;

import android.webkit.ValueCallback;

class SelectionCallback2 implements ValueCallback {
    final EpubPageView owner;
    final EpubPageView target;
    final PageInfo chapter;

    SelectionCallback2(EpubPageView owner, EpubPageView target, PageInfo chapter) {
        this.owner = owner;
        this.target = target;
        this.chapter = chapter;
    }

    @Override
    public void onReceiveValue(Object obj) {
        String str = (String) obj;
        try {
            // The list is stored on the owner before the loop, so the owner keeps it even if the
            // loop fails partway.
            this.owner.highlightGroup = new HighlightRectList(str, this.target, false);
            if (this.owner.leftShadowView.mode != SwipeDirection.NORMAL) {
                // Only logs; selection mode does not change what follows.
                this.owner.logDebug("Not Normal Selection");
            }
            HighlightRectList highlightRectList = this.owner.highlightGroup;
            if (highlightRectList != null) {
                for (int i = 0; i < highlightRectList.size(); i++) {
                    TextRegion r = highlightRectList.get(i);
                    r.highlight = this.chapter;
                    r.visible = true;
                }
                this.owner.chapterCollection.addAll(highlightRectList);
                this.owner.backPageView.postInvalidate();
                this.owner.leftShadowView.postInvalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
