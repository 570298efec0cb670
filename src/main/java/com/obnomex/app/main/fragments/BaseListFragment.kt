/*
 * Base for list screens: it inflates a shared list layout, fills in the empty-state text that
 * subclasses supply, and sets the recycler's top padding by whether the grandparent tabbed
 * fragment shows title tabs. The binding exists only between onCreateView and onDestroyView.
 * Subclasses show or hide the empty text through setEmptyTextVisible.
 */
package com.obnomex.app.main.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import com.obnomex.app.base.BaseFragment
import com.obnomex.app.binding.ListFragmentBinding
import com.obnomex.app.util.FadeTransitions
import delius.klasing.android.R

abstract class BaseListFragment : BaseFragment() {

	private var _binding: ListFragmentBinding? = null
	/**
	 * Throws if read before onCreateView or after onDestroyView, because _binding is null then.
	 */
	protected val binding get() = _binding!!
	@get:StringRes abstract val emptyTextResId: Int

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		enterTransition = FadeTransitions.fadeIn
		exitTransition = FadeTransitions.fadeOut
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		_binding = ListFragmentBinding.inflate(inflater, container, false)

		binding.listEmptyText.text = getString(emptyTextResId)

		// Checks the grandparent fragment; a missing grandparent or one that is not a
		// TabbedNavFragment gives false.
		val hasTitles = (parentFragment?.parentFragment as? TabbedNavFragment)?.isTitleVisible ?: false
		val topPadding = if (hasTitles) {
			resources.getDimensionPixelSize(R.dimen.listFragment_paddingTop_withTitles)
		} else {
			resources.getDimensionPixelSize(R.dimen.listFragment_paddingTop)
		}
		binding.recyclerView.apply {
			// Only the top padding changes; the other three sides keep their layout values.
			setPadding(paddingLeft, topPadding, paddingRight, paddingBottom)
		}

		return binding.root
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// The adapter is detached before the binding is dropped, so the old RecyclerView no longer
		// references it.
		binding.recyclerView.adapter = null
		_binding = null
	}

	//region ||| Methods |||
	protected fun setEmptyTextVisible(visible: Boolean) {
		binding.listEmptyText.isVisible = visible
	}
	//endregion
}
