/*
 * Keeps the search result a row last showed and, when clicked, posts that result to the shared
 * SearchViewModel.
 */
package com.obnomex.epub.ui.search.results

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.highlights.viewmodel.SearchViewModel
import app.reader.SearchResult

open class SearchResultViewHolder(
    private val viewModel: SearchViewModel,
    itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
    private var currentResult: SearchResult? = null

    open fun bind(searchResult: SearchResult) {
        currentResult = searchResult
    }

    override fun onClick(view: View) {
        // Before the first bind there is no result, so a click does nothing.
        currentResult?.run {
            viewModel.postResultEvent(this)
        }
    }
}
