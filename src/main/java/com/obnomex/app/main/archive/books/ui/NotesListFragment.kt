/*
 * Lists the highlights from the BooksViewModel held by the grandparent fragment, in a vertical
 * list. onCreateView sets up the base class's recycler view with a linear layout manager and the
 * highlight adapter. onViewCreated then feeds every highlight list emitted by the view model into
 * that adapter and toggles the empty-state text. Both steps depend on the view the base class
 * creates.
 */
package com.obnomex.app.main.archive.books.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.LinearLayoutManager
import com.obnomex.app.main.archive.books.BooksViewModel
import com.obnomex.app.main.archive.books.adapters.HighlightAdapter
import com.obnomex.app.main.fragments.BaseListFragment
import delius.klasing.android.R

class NotesListFragment : BaseListFragment() {
    // Shares the view model of the grandparent fragment
    private val owner: ViewModelStoreOwner by lazy(LazyThreadSafetyMode.NONE) {
        // requireParentFragment throws when there is no parent, so this fragment must sit two
        // fragment levels below the view model's owner. The lookup is deferred until first access.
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

    override val emptyTextResId = R.string.empty_notes

    /**
     * Creating the adapter lazily also defers resolving the shared view model until the adapter is
     * first needed.
     */
    private val highlightAdapter by lazy { HighlightAdapter(booksViewModel) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is read only after the base call has returned the view, inside also, and the
        // base class's view is what gets returned.
        return super.onCreateView(inflater, container, savedInstanceState)
            .also {
                binding.recyclerView.layoutManager = LinearLayoutManager(binding.recyclerView.context)
                binding.recyclerView.adapter = highlightAdapter
                // Clears the left and right padding and keeps the existing top and bottom values,
                // so rows span the full width.
                binding.recyclerView.setPadding(
                    0, binding.recyclerView.paddingTop,
                    0, binding.recyclerView.paddingBottom
                )
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed. Each
        // emission replaces the adapter's items, and an empty list shows the empty-state text.
        booksViewModel.highlightsLiveData.observe(viewLifecycleOwner) { highlightList ->
            highlightAdapter.setItems(highlightList)
            setEmptyTextVisible(highlightList.isEmpty())
        }
    }
}
