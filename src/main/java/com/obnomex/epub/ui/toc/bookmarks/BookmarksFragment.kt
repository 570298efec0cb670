/*
 * Hosts the bookmark list. It inflates a list layout, attaches a vertical LinearLayoutManager and
 * one BookmarksAdapter, then passes each bookmark list emitted by the activity-scoped
 * BookmarksViewModel to the adapter. The view model belongs to the activity, so the adapter's rows
 * report to that same instance.
 */
package com.obnomex.epub.ui.toc.bookmarks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.highlights.viewmodel.BookmarksViewModel
import app.ui.base.BaseFragment

import delius.klasing.android.R

class BookmarksFragment : BaseFragment() {
    /**
     * Looked up in rootView on each access, so it is always the list of the current view.
     */
    private val itemsList get() = rootView.findViewById<RecyclerView>(R.id.epub_itemsList)
    private val viewModel: BookmarksViewModel by activityViewModels()
    /**
     * Lazy, so the view model is first read when the adapter is first needed in onCreateView. The
     * same adapter is reused if the view is recreated.
     */
    private val adapter by lazy { BookmarksAdapter(viewModel) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.p4p_epub_fragment_list, container, false)
        // rootView must be set before itemsList is used, because that getter reads it.
        rootView = view

        itemsList.setLayoutManager(LinearLayoutManager(itemsList.context))
        itemsList.setAdapter(adapter)

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view's lifecycle, so updates stop when the view is destroyed. Each emission
        // replaces the whole list.
        viewModel.getBookmarks().observe(viewLifecycleOwner) {
            adapter.submitBookmarks(it)
        }
    }
}
