package app.reader;

/**
 * Callbacks for page changes, loading state and selection events.
 */
public interface PageListener3 {
    void onPage(int i);
    void onLoading(boolean z);
    void onSelection(SelectionInfo selection);
}
