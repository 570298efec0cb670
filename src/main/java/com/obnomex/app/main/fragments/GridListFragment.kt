/*
 * Turns the base list into a grid: after the base inflates the layout, it attaches the subclass's
 * IssueAdapter, a GridLayoutManager with a span count from resources, and spacing decoration.
 */
package com.obnomex.app.main.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.obnomex.app.main.archive.magazines.adapter.IssueAdapter
import com.obnomex.app.util.GridSpacingDecoration
import delius.klasing.android.R

abstract class GridListFragment : BaseListFragment() {

	abstract val adapter: IssueAdapter

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		// Must run first because it creates the binding used below.
		val view = super.onCreateView(inflater, container, savedInstanceState)
		binding.recyclerView.apply {
			this.adapter = this@GridListFragment.adapter
			layoutManager = GridLayoutManager(context, resources.getInteger(R.integer.listFragment_spanCount))
			// Every onCreateView builds a new binding, so the decoration is added once per
			// RecyclerView.
			addItemDecoration(GridSpacingDecoration(context, R.dimen.app_horizontal_spacing))
		}
		return view
	}
}
