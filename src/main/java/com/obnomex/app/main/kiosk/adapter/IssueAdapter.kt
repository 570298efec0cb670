/*
 * Lists issues as book items that show a title and a rank next to the cover. The holder first
 * binds the shared issue state through its base class, then fills in the title and rank. Cover
 * clicks go to the holder itself.
 */
package com.obnomex.app.main.kiosk.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleRegistry
import app.config.Issue
import com.obnomex.app.base.BaseIssueViewHolder
import com.obnomex.app.base.BaseIssueViewModel
import com.obnomex.app.base.BaseListAdapter
import com.obnomex.app.binding.KioskBookItemBinding
import com.obnomex.app.util.IssueDiffCallback
import delius.klasing.android.R

class IssueAdapter(
    private val viewModel: BaseIssueViewModel
    ): BaseListAdapter<Issue, IssueAdapter.IssueViewHolder>(IssueDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IssueViewHolder {
        val binding = KioskBookItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return IssueViewHolder(binding)
    }

    override fun onBindViewHolder(holder: IssueViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class IssueViewHolder(
        private val binding: KioskBookItemBinding
        ): BaseIssueViewHolder(binding.root, viewModel), View.OnClickListener {

        override val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

        init {
            binding.cover.setOnClickListener(this)
        }

        override fun bind(issue: Issue) {
            super.bind(issue)

            binding.title.text = issue.title
            // adapterPosition is 0-based, so the first item gets 1 in the book_position text. The
            // value is read at bind time.
            binding.position.text = hostContext.getString(R.string.book_position, (adapterPosition + 1))

        }
    }
}
