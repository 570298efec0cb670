/*
 * Shows bookmarks in a RecyclerView list, with rows diffed by BookmarkDiffCallback and all
 * behaviour delegated to the BookmarkThumbnailLoader passed in. Binding a row stores its bookmark,
 * starts the cover load and fills the group title, issue title and page number. When a row is
 * attached, it observes the interactor's loading flag, which toggles the remove button, and the
 * issue's download state, which drives the progress bar and whether the cover is clickable. A
 * click on the cover or the remove button asks the interactor for the bookmark's access state, and
 * only NOT_DOWNLOADED leads to a download prompt here.
 */
package com.obnomex.app.main.archive.magazines.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.UiUtils
import com.obnomex.app.base.BaseListAdapter
import com.obnomex.app.base.BaseViewHolder
import com.obnomex.app.binding.ItemMagazineBookmarkBinding
import com.obnomex.app.util.BookmarkAccessState
import com.obnomex.app.util.BookmarkDiffCallback
import com.obnomex.app.util.BookmarkThumbnailLoader
import com.obnomex.app.util.DownloadState
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.Callback
import com.obnomex.p4p.policies.bookmarks.cloud.Bookmark
import delius.klasing.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BookmarksAdapter(
    private val bookmarkInteractor: BookmarkThumbnailLoader
) : BaseListAdapter<Bookmark, BaseViewHolder>(BookmarkDiffCallback()) {

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int
    ) {
        // The cast holds because onCreateViewHolder only ever creates BookmarkViewHolder
        // instances.
        with(holder as BookmarkViewHolder) { bind(getItem(position)) }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        // attachToParent is false because RecyclerView adds the row view to the parent itself.
        val binding = ItemMagazineBookmarkBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return BookmarkViewHolder(binding)
    }

    inner class BookmarkViewHolder(private val binding: ItemMagazineBookmarkBinding) :
        BaseViewHolder(binding.root),
        View.OnClickListener {
        /**
         * Set only in bind, so any read of bookmark before the first bind throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var _bookmark: Bookmark
        private val bookmark: Bookmark get() = _bookmark

        /**
         * Each row has its own lifecycle, so LiveData observers registered with this row follow
         * the row's attach and destroy state rather than the screen's.
         */
        private val lifecycleOwner: LifecycleRegistry = LifecycleRegistry(this)

        init {
            binding.bookmarkRemoveButton.setOnClickListener(this)
            binding.bookmarkRemoveButton.setClipToOutline(true)
            binding.bookmarkCover.setOnClickListener(this)
        }

        override val lifecycleRegistry: LifecycleRegistry get() {
            return lifecycleOwner
        }

        override fun markAttached() {
            super.markAttached()
            // This reads bookmark, so bind must already have run for this holder when it is
            // attached.
            bookmarkInteractor.loading.observe(this) { onRemoveEnabledChanged(it) }

            // Register download state listener.
            val downloadState =
                bookmarkInteractor.getIssueState(bookmark.issue)
            downloadState.observe(this) {
                onDownloadStateChanged(
                    it
                )
            }
        }

        override fun markDestroyed() {
            super.markDestroyed()
            // Only the loading observer is removed explicitly here.
            bookmarkInteractor.loading.removeObservers(this)
        }

        private fun onRemoveEnabledChanged(enabled: Boolean?) {
            UiUtils.setVisibilityOptional(binding.bookmarkRemoveButton, enabled!!)
        }

        private fun onDownloadStateChanged(state: DownloadState) {
            UiUtils.setVisibilityOptional(
                binding.issueDownloadProgress,
                state == DownloadState.DOWNLOADING || state == DownloadState.DOWNLOAD_QUEUED
            )
            // The progress is read on the IO dispatcher and then applied on Main with animation,
            // because views may only be touched on the main thread.
            bookmarkInteractor.scope.launch {
                withContext(Dispatchers.IO) {
                    val progress = bookmark.issue.downloadProgress.getProgress(100)
                    withContext(Dispatchers.Main) {
                        binding.issueDownloadProgress.setProgressCompat(
                            progress,
                            true
                        )
                    }
                }
            }
            // The cover is disabled under exactly the same condition that shows the progress bar,
            // so an issue that is downloading or queued cannot be opened.
            binding.bookmarkCover.setEnabled(
                state != DownloadState.DOWNLOADING && state != DownloadState.DOWNLOAD_QUEUED
            )
        }

        fun bind(bookmark: Bookmark) {
            _bookmark = bookmark
            bookmarkInteractor.loadThumbnail(bookmark, binding.bookmarkCover)
            // Title section
            binding.bookmarkTitleLabel.setText(bookmark.issue?.groupInfo?.title)
            binding.bookmarkNameLabel.setText(bookmark.issue?.title)
            val context = binding.root.context
            binding.bookmarkPageNumber.setText(context.getString(R.string.page_number, bookmark.pageNumber))
        }

        /**
         * Both the cover and the remove button land here; with MagazinesViewModel as the
         * interactor, getAccessState removes the bookmark while loading is true and otherwise
         * handles it as an open.
         */
        override fun onClick(view: View) {
            when (bookmarkInteractor.getAccessState(bookmark)) {
                BookmarkAccessState.NOT_DOWNLOADED -> {
                    val dialog = App.getInstance().dialogManager.create(R.string.download_to_open)
                    dialog.setPositiveButton(
                        R.string.download,
                        object : Callback() {
                            override fun execute() {
                                // Choosing Download hands the bookmark to prefetch; Cancel passes
                                // a null callback and only closes the dialog.
                                bookmarkInteractor.prefetch(bookmark)
                            }
                        }
                    )
                    dialog.setNegativeButton(R.string.cancel, null)
                    dialog.show()
                }
                else -> return
            }
        }
    }
}
