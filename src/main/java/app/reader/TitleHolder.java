/*
 * Holds the owning view and a mutable title that starts as an empty string.
 */
package app.reader;

final class TitleHolder {
    final EpubPageView host;
    String title = new String();

    TitleHolder(EpubPageView outer) {
        host = outer;
    }

}
