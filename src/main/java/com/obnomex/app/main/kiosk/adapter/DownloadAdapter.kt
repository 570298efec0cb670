/*
 * Lists issues as cover items whose cover height is fixed by whether the adapter was built for big
 * or small lanes. Each holder binds its issue through the shared base holder and takes cover
 * clicks itself. A click on the title label asks the kiosk view model to open the issue's group,
 * and does nothing if the view model is another subclass. The progress bar is shown only while a
 * download is running or queued.
 */
package com.obnomex.app.main.kiosk.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleRegistry
import app.config.Issue
import app.ui.util.UiUtils
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.obnomex.app.base.BaseIssueViewHolder
import com.obnomex.app.base.BaseIssueViewModel
import com.obnomex.app.base.BaseListAdapter
import com.obnomex.app.binding.KioskIssueItemBinding
import com.obnomex.app.main.kiosk.KioskViewModel
import com.obnomex.app.util.DownloadState
import com.obnomex.app.util.IssueDiffCallback
import delius.klasing.android.R

class DownloadAdapter(
    private val viewModel: BaseIssueViewModel,
    private val isBig: Boolean
    ): BaseListAdapter<Issue, DownloadAdapter.DownloadViewHolder>(IssueDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadViewHolder {
        val binding = KioskIssueItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        // The height is written into the cover's layout params once, when the holder is created.
        // Since isBig never changes, every holder from one adapter has the same cover size.
        val params = binding.cover.layoutParams
        params.height = if (isBig) {
            parent.context.resources.getDimensionPixelSize(R.dimen.kiosk_itemHeight_big)
        } else {
            parent.context.resources.getDimensionPixelSize(R.dimen.kiosk_itemHeight_small)
        }
        binding.cover.layoutParams = params

        return DownloadViewHolder(binding)
    }

    override fun onBindViewHolder(holder: DownloadViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class DownloadViewHolder(
        binding: KioskIssueItemBinding
    ): BaseIssueViewHolder(binding.root, viewModel), View.OnClickListener {

        override val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

        init {
            binding.cover.setOnClickListener(this)
            // The publication's name opens the overview of its issues.
            binding.root.findViewById<View>(R.id.issue_titleLabel)?.setOnClickListener {
                (viewModel as? KioskViewModel)?.openGroup(issue.groupId)
            }
        }

        override fun updateProgressIndicator(
            progressBar: LinearProgressIndicator,
            state: DownloadState
        ) {
            // DOWNLOADING and DOWNLOAD_QUEUED both show the bar, and every other state hides it
            // through the optional-visibility helper.
            UiUtils.setVisibilityOptional(progressBar, (state == DownloadState.DOWNLOADING || state == DownloadState.DOWNLOAD_QUEUED))
        }
    }
}
