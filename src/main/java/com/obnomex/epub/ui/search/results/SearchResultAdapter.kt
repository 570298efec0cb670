package com.obnomex.epub.ui.search.results

import androidx.recyclerview.widget.RecyclerView

import app.reader.SearchResult

// Subclasses create the view holders; this base only keeps and binds the results.
abstract class SearchResultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds results in insertion order; list positions match adapter positions.
     */
    private val results = ArrayList<SearchResult>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Subclasses must create SearchResultViewHolder instances, or this cast throws.
        val h = holder as SearchResultViewHolder
        h.bind(results[position])
    }

    override fun getItemCount() = results.size

    fun addResult(searchResult: SearchResult) {
        results.add(searchResult)
        // The new item is always appended, so it sits at the last index.
        notifyItemInserted(results.size - 1)
    }

    fun clearResults() {
        // Read the count before clearing, since the size is zero afterwards.
        val items = results.size
        results.clear()
        notifyItemRangeRemoved(0, items)
    }

    /** A new search starts: the results of the last one go (SearchResultObserver). */
    fun refresh() = clearResults()
}
