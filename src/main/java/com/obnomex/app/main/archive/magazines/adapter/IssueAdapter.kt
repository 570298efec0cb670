/*
 * Shows Issue items in a RecyclerView, inflating one magazine-issue row layout per item and
 * binding it through a shared issue view holder base that also receives the adapter's view model.
 * IssueDiffCallback is handed to the base list adapter, and each holder registers itself as the
 * click listener for the cover and remove button of its row.
 */
package com.obnomex.app.main.archive.magazines.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import app.config.Issue
import com.obnomex.app.base.BaseIssueViewHolder
import com.obnomex.app.base.BaseIssueViewModel
import com.obnomex.app.base.BaseListAdapter
import com.obnomex.app.base.BaseViewHolder
import com.obnomex.app.binding.ItemMagazineIssueBinding
import com.obnomex.app.util.IssueDiffCallback

class IssueAdapter(private val viewModel: BaseIssueViewModel) : BaseListAdapter<Issue, BaseViewHolder>(IssueDiffCallback()) {

    /**
     * The cast is valid because onCreateViewHolder only ever creates IssueViewHolder, whatever the
     * view type.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        (holder as IssueViewHolder).bind(getItem(position) as Issue)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // attachToParent is false because RecyclerView adds the row view to the parent itself.
        val binding = ItemMagazineIssueBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return IssueViewHolder(binding)
    }

    /**
     * Declared inner so it can pass the adapter's viewModel to the base holder.
     */
    inner class IssueViewHolder(binding: ItemMagazineIssueBinding)
        : BaseIssueViewHolder(binding.root, viewModel), View.OnClickListener {

        /**
         * Each holder gets its own registry, with the holder as its owner.
         */
        override val lifecycleRegistry = LifecycleRegistry(this)

        init {
            with(binding) {
                // Both views report clicks to this holder's onClick, so the base class decides
                // what each click does.
                issueCover.setOnClickListener(this@IssueViewHolder)
                issueRemoveButton.setOnClickListener(this@IssueViewHolder)
            }
        }

        /**
         * The title is shown exactly as stored on the issue.
         */
        override fun bindTitle(titleLabel: TextView, issue: Issue) {
            titleLabel.text = issue.title
        }
    }
}
