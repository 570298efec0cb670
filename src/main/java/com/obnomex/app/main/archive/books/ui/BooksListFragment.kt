/*
 * Shows the books archive as a grid of issues. The data comes from the BooksViewModel held by the
 * grandparent fragment. Each issue list the view model emits replaces the adapter's items and
 * toggles the empty-state text.
 */
package com.obnomex.app.main.archive.books.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.obnomex.app.main.archive.books.BooksViewModel
import com.obnomex.app.main.archive.magazines.adapter.IssueAdapter
import com.obnomex.app.main.fragments.GridListFragment
import delius.klasing.android.R

class BooksListFragment : GridListFragment() {
    // Shares the view model of the grandparent fragment
    private val owner: ViewModelStoreOwner by lazy(LazyThreadSafetyMode.NONE) {
        // requireParentFragment throws if there is no parent, so this fragment must be nested two
        // fragment levels below the view model's owner. The lazy delegate defers this lookup until
        // first access, after attachment.
        requireParentFragment().requireParentFragment()
    }
    private val booksViewModel: BooksViewModel by createViewModelLazy(
        BooksViewModel::class,
        { owner.viewModelStore },
        factoryProducer = {
            (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                ?: defaultViewModelProviderFactory
        },
        extrasProducer = {
            (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
        }
    )

    /**
     * The adapter is built lazily, so the view model is resolved only when the adapter is first
     * needed.
     */
    private val issueAdapter by lazy { IssueAdapter(booksViewModel) }
    override val adapter: IssueAdapter get() {
        return issueAdapter
    }

    override val emptyTextResId = R.string.empty_books

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each emission replaces the items rather than appending them. An empty list shows the
        // empty-state text.
        booksViewModel.getIssues().observe(viewLifecycleOwner) { magazineList ->
            issueAdapter.setItems(magazineList)
            setEmptyTextVisible(magazineList.isEmpty())
        }

    }
}
