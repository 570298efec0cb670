package com.obnomex.pdf.controller.search;

import java.io.IOException;
import java.util.List;

/** Finds the pages of a document that hold a query. */
public interface SearchProvider {
    /** Blocking; called off the main thread. */
    List<SearchResult> search(String query) throws IOException;

    boolean isAvailable();
}
