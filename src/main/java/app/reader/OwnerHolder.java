/*
 * Holds a fixed reference to the owning EpubPageView.
 */
package app.reader;

final class OwnerHolder {
    final EpubPageView owner;

    OwnerHolder(EpubPageView outer) {
        owner = outer;
        new String();
    }

}
