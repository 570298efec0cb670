/*
 * Base for a container screen that hosts a nested navigation graph below a tab layout, with a
 * title, optional title tabs, blurred bars and a cancel/delete pair tied to the view model's
 * loading state. onCreateView inflates the layout and installs the graph. onViewCreated gives the
 * view model a Glide instance, rebuilds the tabs and restores the saved selection. onResume and
 * onPause add and remove this fragment as tab listener, so tab callbacks fire only while it is
 * resumed. onDestroyView clears Glide and drops the binding.
 */
package com.obnomex.app.main.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.NavigationRes
import androidx.annotation.StringRes
import androidx.core.view.isGone
import com.bumptech.glide.Glide
import app.ui.util.UiUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayout.Tab
import com.obnomex.app.base.BaseFragment
import com.obnomex.app.base.BaseIssueViewModel
import com.obnomex.app.binding.ArchiveFragmentBinding
import delius.klasing.android.R

abstract class TabbedNavFragment : BaseFragment(), OnTabSelectedListener, View.OnClickListener {

	private var _binding: ArchiveFragmentBinding? = null
	protected val binding get() = _binding!!

	/**
	 * Being lazy, the controller is resolved once per fragment instance, on first use in
	 * onCreateView, and reused for later views.
	 */
	protected val navHostController by lazy { getNavController(R.id.archive_nav_host_fragment) }

	@get:StringRes abstract val titleResId: Int
	@get:NavigationRes abstract val navGraphId: Int
	open val isTitleVisible: Boolean get() = false
	abstract fun getTabItems(tabLayout: TabLayout): List<Tab>
	abstract val viewModel: BaseIssueViewModel

	//region ||| Lifecycle |||
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		_binding = ArchiveFragmentBinding.inflate(inflater, container, false)

		// Configure nav host fragment and controller
		val navGraph = navHostController.navInflater.inflate(navGraphId)
		// The graph is set again on every view creation.
		navHostController.setGraph(navGraph, null)

		binding.deleteButton.setOnClickListener(this)
		binding.archiveCancelButton.setOnClickListener(this)
		activity?.window?.decorView?.findViewById<ViewGroup>(android.R.id.content)?.let { contentView ->
			binding.archiveTopBlurBar?.let { UiUtils.setupBlur(it, contentView) }
			UiUtils.setupBlur(binding.archiveBottomBar, contentView)
		}

		binding.titlesTabLayout.isGone = !isTitleVisible
		binding.title.text = getString(titleResId)

		return binding.root
	}

	override fun onDestroyView() {
		super.onDestroyView()
		viewModel.clearGlide()
		_binding = null
	}

	override fun onPause() {
		super.onPause()
		// Paired with onResume so the listener is never registered twice.
		binding.archiveTabLayout.removeOnTabSelectedListener(this)
	}

	override fun onResume() {
		super.onResume()
		binding.archiveTabLayout.addOnTabSelectedListener(this)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// Returns without writing anything when no view exists, for example if state is saved
		// after onDestroyView.
		val index = _binding?.archiveTabLayout?.selectedTabPosition ?: return
		outState.putInt(kSelectedTabPosition, index)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		viewModel.setGlide(Glide.with(this))
		// configure tab layout
		binding.archiveTabLayout.removeAllTabs()
		val tabLayout = binding.archiveTabLayout
		val items = getTabItems(tabLayout)
		for (item in items) { binding.archiveTabLayout.addTab(item) }
		if (savedInstanceState != null) {
			// Set the tab that was saved during configuration changes
			val index = savedInstanceState.getInt(kSelectedTabPosition, -1)
			// The index falls back to -1 when the key is absent, and getTabAt then gives null.
			binding.archiveTabLayout.selectTab(binding.archiveTabLayout.getTabAt(index), true)
		}

		// In selection mode the cancel button replaces the top bar
		viewModel.loading.observe(viewLifecycleOwner) { enabled ->
			binding.archiveCancelButton.isGone = !enabled
			// INVISIBLE rather than GONE keeps the top bar's space, so the layout does not shift
			// when the cancel button appears.
			binding.archiveTopBarContainer.visibility = if (enabled) View.INVISIBLE else View.VISIBLE
		}
	}
	//endregion

	//region ||| OnClickListener |||
	override fun onClick(view: View) {
		when (view) {
			binding.archiveCancelButton -> viewModel.setBusy(false)
			// Toggles the busy state from the current loading value, and does nothing while
			// loading has no value yet.
			binding.deleteButton -> viewModel.loading.value?.let { viewModel.setBusy(!it) }
		}
	}
	//endregion

	//region ||| OnTabSelectedListener |||
	override fun onTabUnselected(tab: Tab?) = Unit
	override fun onTabReselected(tab: Tab?) = Unit
	//endregion

	private companion object {
		/**
		 * Bundle key for the selected tab index.
		 */
		const val kSelectedTabPosition = "kSelectedTabPosition"
	}
}
