/*
 * A ReaderCallback that keeps a reference to its owning EpubPageView.
 */
package app.reader;

class ListenerBinding implements ReaderCallback {

    final EpubPageView owner;

    ListenerBinding(EpubPageView outer, ReaderHandler readerHandler) {
        owner = outer;
    }
}
