/*
 * Holds the owning view and a title string that starts empty.
 */
package app.reader;

final class StringHolder {
    final EpubPageView owner;
    String title = new String();

    StringHolder(EpubPageView outer) {
        owner = outer;
    }

}
