package app.reader;

/**
 * Each callback receives the search result tied to a page change, hide or show.
 */
public interface PageListener {
	void onPageChanged(SearchResult result);

	void onPageHidden(SearchResult result);

	void onPageShown(SearchResult result);
}
