/*
 * Shows the books archive screen. It builds three tabs and, when one is selected, navigates the
 * nav controller to the matching list. It also shows how much storage space is used. The
 * BooksViewModel lives in this fragment's own ViewModelStore, so any fragment that resolves
 * BooksViewModel from this store gets the same instance. Every resume asks the view model to
 * refresh, and the used-space label follows the view model's LiveData while the view exists.
 */
package com.obnomex.app.main.archive.books.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.google.android.material.tabs.TabLayout
import com.obnomex.app.main.archive.books.BooksViewModel
import com.obnomex.util.FileSizeFormatter
import delius.klasing.android.R

class BooksFragment : BooksFragmentBase() {
    override val navGraphId = R.navigation.books_graph

    override val titleResId = R.string.my_books

    /**
     * The tab labels come from string resources, in the order overview, notes, bookmarks.
     * onTabSelected identifies a tab by comparing its text with these same strings, so the two
     * places must stay in step.
     */
    override fun getTabItems(tabLayout: TabLayout): List<TabLayout.Tab> {
        return arrayOf(
            R.string.overview,
            R.string.notes,
            R.string.bookmarks
        ).map { res ->
            tabLayout.newTab()
                .apply { text = getString(res) }
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A null tab, or text that matches none of the branches, navigates nowhere.
        when (tab?.text) {
            getString(R.string.overview) ->
                navHostController.navigate(R.id.action_global_list_books)
            getString(R.string.notes) ->
                navHostController.navigate(R.id.action_global_list_notes)
            getString(R.string.bookmarks) ->
                navHostController.navigate(R.id.action_global_list_bookmarks)
        }
    }

    // The view model is scoped to this fragment itself
    private val owner: ViewModelStoreOwner by lazy(LazyThreadSafetyMode.NONE) { this }
    /**
     * The owner is this fragment, which implements HasDefaultViewModelProviderFactory, so the
     * factory and creation extras are its defaults. The fallbacks apply only to an owner that
     * lacks that interface.
     */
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
     * Gives the base class the same instance that the lazy delegate above creates.
     */
    override val viewModel: BooksViewModel get() {
        return booksViewModel
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from another screen, so the data is reloaded
        // each time the fragment becomes visible again.
        viewModel.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Using viewLifecycleOwner removes the observer when the view is destroyed, so the binding
        // is not written after onDestroyView.
        booksViewModel.getUsedSpace().observe(viewLifecycleOwner) { size ->
            binding.usedSpaceLabel.text = FileSizeFormatter.format(size)
        }
    }
}
