package app.reader;

/**
 * Search events: a hit, the end of the search in one chapter, the end of the whole search.
 */
public interface PageListener {
	void onItemFound(SearchResult result);

	void onFinished(SearchResult result);

	void apply(SearchResult result);
}
