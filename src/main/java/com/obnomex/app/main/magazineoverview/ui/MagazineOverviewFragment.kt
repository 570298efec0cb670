/*
 * Shows a magazine group's issues in three lists: one featured issue, a grid of further issues and
 * a grid of the rest. Each list has its own IssueAdapter, and all three share the fragment's view
 * model. onCreateView builds the views and wires the adapters, and onViewCreated hands Glide to
 * the view model and feeds each list from a LiveData observed on the view lifecycle. onDestroyView
 * clears Glide and drops the binding, so binding is set only between those callbacks.
 */
package com.obnomex.app.main.magazineoverview.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.obnomex.app.binding.FragmentMagazineOverviewBinding
import com.obnomex.app.main.magazineoverview.MagazineOverviewViewModel
import com.obnomex.app.main.magazineoverview.adapter.IssueAdapter
import com.obnomex.app.util.GridSpacingDecoration
import app.ui.util.UiUtils
import delius.klasing.android.R

class MagazineOverviewFragment : MagazineOverviewFragmentBase() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Set in onCreateView and nulled in onDestroyView so the destroyed view tree is not held by
     * the fragment.
     */
    private var binding: FragmentMagazineOverviewBinding? = null

    /**
     * Scoped to the fragment, so it outlives a recreated view.
     */
    private val viewModel: MagazineOverviewViewModel by viewModels()

    /**
     * Built on first use and then kept for the fragment's life, so a recreated view reuses the
     * adapter with the tablet flag read at that first use.
     */
    private val featuredAdapter by lazy {
        IssueAdapter(viewModel, isTabletUi())
    }

    private val furtherAdapter by lazy {
        IssueAdapter(viewModel, isTabletUi())
    }

    private val remainingAdapter by lazy {
        IssueAdapter(viewModel, isTabletUi())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentMagazineOverviewBinding.inflate(inflater, container, false)
        // The activity's content root is the blur source; without an activity or window, no blur
        // is set up.
        activity?.window?.decorView?.findViewById<ViewGroup>(android.R.id.content)?.let {
            UiUtils.setupBlur(binding!!.overviewBlurView, it)
        }

        // A plain vertical list, since it only ever receives a single issue.
        binding!!.overviewLatestIssueList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = featuredAdapter

        }
        binding!!.overviewFurtherIssuesList.apply {
            addItemDecoration(GridSpacingDecoration(context, R.dimen.app_horizontal_spacing))
            // The column count comes from an integer resource, so it can differ per resource
            // configuration.
            layoutManager = GridLayoutManager(
                context, resources.getInteger(R.integer.magazineOverview_furtherIssues_spanCount)
            )
            adapter = furtherAdapter

        }
        binding!!.overviewRemainingIssuesList.apply {
            addItemDecoration(GridSpacingDecoration(context, R.dimen.app_horizontal_spacing))
            layoutManager = GridLayoutManager(
                context, resources.getInteger(R.integer.magazineOverview_remainingIssues_spanCount)
            )
            adapter = remainingAdapter
        }

        binding!!.overviewBackButton.setOnClickListener(BackClickListener(this))

        binding!!.overviewSearchButton.setOnClickListener {
            viewModel.openSearch()
        }

        return binding!!.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with setGlide in onViewCreated and runs before the binding is dropped.
        viewModel.clearGlide()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.setGlide(Glide.with(this))
        // Observing on viewLifecycleOwner stops delivery after onDestroyView, so binding!! in
        // these observers runs while the binding is set.
        viewModel.getGroupDetail().observe(viewLifecycleOwner) {
            it?.let {
                binding!!.overviewBackButton.text = it.title
            }
        }

        viewModel.getFirstIssue().observe(viewLifecycleOwner) {
            it?.let {
                // A null value is ignored, so the previous featured issue stays shown.
                featuredAdapter.submitList(listOf(it))
            }
        }

        // The tablet flag and orientation are read once per view creation and passed to the view
        // model with the request.
        viewModel.getPreviewIssues(isTabletUi(), getCurrentOrientation())
            .observe(viewLifecycleOwner) { list ->
                furtherAdapter.submitList(list)
            }
        viewModel.getRemainingIssues(isTabletUi(), getCurrentOrientation())
            .observe(viewLifecycleOwner) {
                remainingAdapter.submitList(it)
            }
    }

}
