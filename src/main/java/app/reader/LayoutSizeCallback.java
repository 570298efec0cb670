package app.reader;

/**
 * The flip listener of the curl view: when the view changes size it asks the host whether two
 * pages are shown (PageFlipView.onSizeChanged).
 */
class LayoutSizeCallback implements ReaderCallback {
    final EpubPageView host;

    LayoutSizeCallback(EpubPageView host) {
        this.host = host;
    }
}
