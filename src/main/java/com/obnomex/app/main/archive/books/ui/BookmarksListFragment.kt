/*
 * Displays the bookmarks from a shared books view model in a vertical list. The view model comes
 * from the grandparent fragment and also serves as the adapter's thumbnail loader. Once the view
 * exists, each bookmark list emitted is submitted to the adapter and toggles the base class's
 * empty-state text.
 */
package com.obnomex.app.main.archive.books.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.reader.PageInfo3
import com.obnomex.app.main.archive.books.BooksViewModel
import com.obnomex.app.main.archive.books.adapters.BookmarkAdapter
import com.obnomex.app.main.fragments.BaseListFragment
import delius.klasing.android.R

class BookmarksListFragment : BaseListFragment() {
    /**
     * Scoped two fragment levels up so sibling lists share one view model; the fragment must be
     * nested that deep, or requireParentFragment throws.
     */
    private val viewModel: BooksViewModel by viewModels(ownerProducer = { requireParentFragment().requireParentFragment() })
    override val emptyTextResId = R.string.empty_bookmarks
    /**
     * Lazy so the view model is first touched after attachment, when the parent fragments exist.
     */
    private val adapter by lazy { BookmarkAdapter(viewModel) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val res = super.onCreateView(inflater, container, savedInstanceState)

        binding.recyclerView.apply {
            this.layoutManager = LinearLayoutManager(context)
            this.adapter = this@BookmarksListFragment.adapter
            // Keeps top and bottom padding but sets the left and right padding to zero.
            setPadding(0, this.paddingTop, 0, this.paddingBottom)
        }

        return res
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observing with the view lifecycle stops updates when the view is destroyed and resumes
        // them with a new view.
        viewModel.bookmarksLiveData.observe(viewLifecycleOwner) { onBookmarksChanged(it) }
    }

    private fun onBookmarksChanged(bookmarks: List<PageInfo3>) {
        adapter.submitList(bookmarks)

        // An empty list shows the empty-bookmarks text; any item hides it.
        setEmptyTextVisible(bookmarks.isEmpty())
    }
}
