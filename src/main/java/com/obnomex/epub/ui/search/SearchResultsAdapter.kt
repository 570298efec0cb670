/*
 * Shows each search hit as a single text row. Each row's holder gets the view model and the
 * inflated item view and registers itself as the click listener for the text.
 */
package com.obnomex.epub.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.highlights.viewmodel.SearchViewModel
import app.reader.SearchResult

import com.obnomex.epub.ui.search.results.SearchResultAdapter

import delius.klasing.android.R

class SearchResultsAdapter(private val viewModel: SearchViewModel) : SearchResultAdapter() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every view type gets the same layout and holder type.
        return ResultViewHolder(viewModel, LayoutInflater.from(parent.context).inflate(R.layout.p4p_epub_item_search_result, parent, false))
    }

    class ResultViewHolder(viewModel: SearchViewModel, itemView: View) :
        com.obnomex.epub.ui.search.results.SearchResultViewHolder(viewModel, itemView) {
        private val resultText by lazy { itemView.findViewById<TextView>(R.id.epub_searchResult) }
        init {
            // Passing this means the base holder is the View.OnClickListener that handles taps on
            // the text.
            resultText.setOnClickListener(this)
        }
        override fun bind(searchResult: SearchResult) {
            // The base bind runs first, then the row text is set from the result.
            super.bind(searchResult)
            resultText.text = searchResult.text
        }
    }
}
