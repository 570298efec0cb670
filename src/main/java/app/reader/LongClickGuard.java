/*
 * Consumes long clicks by returning true while the owner is not destroyed. Once it is destroyed it
 * returns false, so the click is not consumed.
 */
package app.reader;

class LongClickGuard implements android.view.View.OnLongClickListener {
    final EpubPageView owner;

    LongClickGuard(EpubPageView outer) {
        owner = outer;
    }

    @Override
    public boolean onLongClick(android.view.View v) {
        return !owner.isDestroyed;
    }
}
