/*
 * Shows magazine issues in a list, feeding the filteredIssues stream of a view model shared with
 * the grandparent fragment into the adapter and showing an empty message when nothing matches.
 */
package com.obnomex.app.main.archive.magazines.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.obnomex.app.main.archive.magazines.MagazinesViewModel
import com.obnomex.app.main.archive.magazines.adapter.IssueAdapter
import app.config.Issue
import dagger.hilt.android.AndroidEntryPoint
import delius.klasing.android.R

@AndroidEntryPoint
class MagazinesListFragment : MagazinesListBaseFragment() {
    /**
     * Lazy, so the view model is only resolved on first use of the adapter, when the parent
     * fragments are attached.
     */
    override val adapter: IssueAdapter by lazy { IssueAdapter(viewModel) }
    override val emptyTextResId: Int = R.string.empty_magazines

    // shared with the grandparent fragment
    private val viewModel: MagazinesViewModel by viewModels({ requireParentFragment().requireParentFragment() })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed and resume on
        // recreation.
        viewModel.filteredIssues.observe(viewLifecycleOwner) { onMagazinesLoaded(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onMagazinesLoaded(list: List<Issue>) {
        adapter.setItems(list)
        setEmptyTextVisible(list.isEmpty())
    }
}
