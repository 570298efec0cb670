/*
 * List row that shows one issue and follows its download state. bind stores the issue and fills in
 * the cover, title, name and size. markAttached then observes the view model's state for that
 * issue to toggle the download icon, size label and progress bar. It also pairs the view model's
 * busy flag with that state to show or hide the remove button. Clicks go to the view model, which
 * removes or opens the issue depending on that flag.
 */
package com.obnomex.app.base

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.config.Issue
import app.ui.util.UiUtils
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.obnomex.app.util.DownloadState
import com.obnomex.util.FileSizeFormatter
import delius.klasing.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseIssueViewHolder(
        itemView: View,
        private val viewModel: BaseIssueViewModel) : BaseViewHolder(itemView), View.OnClickListener {

    companion object {
        const val INITIAL_PROGRESS: Int = 0
    }

    /**
     * Set by bind; reading issue before the first bind throws, so bind must run before
     * markAttached.
     */
    private lateinit var _issue: Issue

    val issue: Issue
        get() = _issue

    private val context: Context = itemView.context

    private val coverView = itemView.findViewById<ImageView>(R.id.issue_cover)

    private val titleLabel = itemView.findViewById<TextView>(R.id.issue_titleLabel)

    private val nameLabel = itemView.findViewById<TextView>(R.id.issue_nameLabel)

    private val downloadSizeLabel = itemView.findViewById<TextView>(R.id.issue_downloadSizeText)

    private val downloadIcon = itemView.findViewById<ImageView>(R.id.issue_downloadIcon)

    private val progressIndicator = itemView.findViewById<LinearProgressIndicator>(R.id.issue_downloadProgress)

    private val removeButton = itemView.findViewById<TextView>(R.id.issue_removeButton)

    val hostContext: Context
        get() = context

    init {
        // Clips the remove button's drawing to its outline, such as a rounded background.
        removeButton?.setClipToOutline(true)
    }

    override fun markAttached() {
        super.markAttached()
        viewModel.getIssueState(issue).observe(this, this::onStateChanged)
        // Re-subscribes to the issue state on every busy change and emits pairs such as (true,
        // DOWNLOADED), which shows the remove button.
        val isRemoving = viewModel.loading.switchMap { busy ->
            viewModel.getIssueState(issue).map { state -> busy to state }
        }

        isRemoving.observe(this, this::onRemoveStateChanged)
    }

    override fun markDestroyed() {
        super.markDestroyed()
        viewModel.getIssueState(issue).removeObservers(this)
    }

    override fun onClick(v: View?) {
        viewModel.handleIssueAction(issue)
    }

    private fun onStateChanged(state: DownloadState) {
        // Runs in the view model's scope, so it is not cancelled with this row; the inner IO
        // block, progress update included, finishes before the visibility updates below.
        viewModel.viewModelScope.launch {
            withContext(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    // Progress is read off the main thread and applied with animation back on
                    // Main.
                    val progress = issue.downloadProgress.getProgress(100)
                    withContext(Dispatchers.Main) {
                        progressIndicator?.setProgressCompat(progress, true)
                    }
                }
                // The icon shows only for DOWNLOADABLE and the size label only for DOWNLOADED; any
                // view may be absent from a layout, hence the null checks.
                downloadIcon?.let { UiUtils.setVisibilityOptional(it, state == DownloadState.DOWNLOADABLE) }
                downloadSizeLabel?.let { UiUtils.setVisibilityOptional(it, state == DownloadState.DOWNLOADED) }
                progressIndicator?.let { updateProgressIndicator(it, state) }
            }
        }
    }

    private fun onRemoveStateChanged(params: Pair<Boolean, DownloadState>) {
        removeButton?.let { button ->
            val (loading, state) = params
            UiUtils.setVisibilityOptional(button, loading && state == DownloadState.DOWNLOADED)
        }
    }

    /**
     * Subclasses may override which states show the bar; by default they are DOWNLOADING and
     * DOWNLOAD_QUEUED.
     */
    open fun updateProgressIndicator(progressBar: LinearProgressIndicator, state: DownloadState) {
        UiUtils.setVisibilityOptional(progressBar, state == DownloadState.DOWNLOADING || state == DownloadState.DOWNLOAD_QUEUED)
    }

    open fun bindTitle(titleLabel: TextView, issue: Issue) {
        titleLabel.text = issue.publication?.title
    }

    @CallSuper
    open fun bind(issue: Issue) {
        this._issue = issue
        coverView?.let { viewModel.loadCover(issue, it) }
        titleLabel?.let { bindTitle(it, issue) }
        nameLabel?.text = issue.name
        downloadSizeLabel?.text = FileSizeFormatter.format(issue.downloadSize)
    }
}
