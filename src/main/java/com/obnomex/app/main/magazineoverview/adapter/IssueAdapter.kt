/*
 * Turns a list of Issue items into IssueViewHolder rows, inflating the magazine-overview issue
 * layout for each and giving every holder the shared view model and an optional label size chosen
 * from the tablet flag. Changes between submitted lists are diffed with IssueDiffCallback.
 */
package com.obnomex.app.main.magazineoverview.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.config.Issue
import com.obnomex.app.base.BaseIssueViewModel
import com.obnomex.app.base.BaseListAdapter
import com.obnomex.app.binding.ItemMagazineOverviewIssueBinding
import com.obnomex.app.util.IssueDiffCallback
import delius.klasing.android.R

class IssueAdapter(
    private val viewModel: BaseIssueViewModel,
    private val tabletLayout: Boolean
) : BaseListAdapter<Issue, IssueViewHolder>(IssueDiffCallback()) {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IssueViewHolder {
        // Phones get the larger issue label size; tablets keep the layout's default.
        val textSize  = if( tabletLayout ) null else delius.klasing.android.R.dimen.textSize_L
        // attachToParent is false because RecyclerView adds the row to the parent itself.
        val binding = ItemMagazineOverviewIssueBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return IssueViewHolder(binding,viewModel,textSize)
    }

    override fun onBindViewHolder(holder: IssueViewHolder, position: Int) {
        (holder as IssueViewHolder).bind(getItem(position))
    }
}
