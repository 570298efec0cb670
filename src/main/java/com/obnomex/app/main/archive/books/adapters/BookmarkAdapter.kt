/*
 * Shows a list of page bookmarks, each with its issue title, chapter title, description and
 * thumbnail. The adapter creates a view holder per row and binds one item into it. Each holder
 * watches the loader's loading state while it is resumed, showing or hiding its remove button to
 * match. A tap on a row or on the remove button asks the loader whether the bookmark's content is
 * available and offers a download when it is not.
 */
package com.obnomex.app.main.archive.books.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.UiUtils
import app.reader.PageInfo3
import app.ui.support.GenericDiffCallback
import com.obnomex.app.base.BaseListAdapter
import com.obnomex.app.base.BaseViewHolder
import com.obnomex.app.binding.ItemEpubBookmarkBinding
import com.obnomex.app.util.BookmarkAccessState
import com.obnomex.app.util.PageThumbnailLoader
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.ButtonCallback
import delius.klasing.android.R

/**
 * Rows are diffed with GenericDiffCallback, and every row shares the one loader, which provides
 * thumbnails, access state, prefetching and the loading flag.
 */
class BookmarkAdapter(private val epubBookmarkInteractor: PageThumbnailLoader) : BaseListAdapter<PageInfo3, BaseViewHolder>(GenericDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemEpubBookmarkBinding.inflate(inflater, parent, false)
        return BookmarkViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The cast cannot fail because onCreateViewHolder only ever returns BookmarkViewHolder.
        holder as BookmarkViewHolder
        holder.bind(getItem(position))
    }

    inner class BookmarkViewHolder(private val binding: ItemEpubBookmarkBinding) :
        BaseViewHolder(binding.root), View.OnClickListener {
        /**
         * Set by bind; a click arriving before the first bind would throw
         * UninitializedPropertyAccessException.
         */
        private lateinit var epubBookmark: PageInfo3

        /**
         * The holder's own lifecycle scopes its LiveData observer, so observation follows the
         * holder rather than the fragment.
         */
        override val lifecycleRegistry = LifecycleRegistry(this)

        init {
            binding.itemLayout.setOnClickListener(this)
            binding.removeButton.apply {
                // The row and the remove button share one listener, so both run the same access
                // check in onClick.
                setOnClickListener(this@BookmarkViewHolder)
                clipToOutline = true
            }
        }

        private fun updateRemoveButton(holder: BookmarkViewHolder, enabled: Boolean) {
            UiUtils.setVisibilityState(holder.binding.removeButton, enabled, false)
        }

        override fun markResumed() {
            super.markResumed()

            // LiveData delivers to an active owner at once, so the button picks up the current
            // loading value as soon as the holder resumes.
            epubBookmarkInteractor.loading.observe(this) { enabled -> updateRemoveButton(this, enabled) }
        }

        override fun markDestroyed() {
            super.markDestroyed()

            // Dropping the observers here keeps the shared loader from holding on to destroyed
            // holders.
            epubBookmarkInteractor.loading.removeObservers(this)
        }

        fun bind(bookmark: PageInfo3) {
            epubBookmark = bookmark

            binding.bookTitle.apply {
                // Any null along the chain (no core data, no places, unknown issue) gives a null
                // title, and the view is then hidden instead of left blank.
                val issueTitle = App.getInstance().coreData?.pdfPlaces?.findIssue(bookmark.issueId)?.title
                text = issueTitle

                UiUtils.setVisibilityOptional(this, issueTitle != null)
            }

            binding.chapterTitle.text = bookmark.chapterTitle
            binding.description.text = bookmark.description

            // Called on every bind, so a recycled cover view is reloaded for the new bookmark.
            epubBookmarkInteractor.loadThumbnail(bookmark, binding.cover)
        }

        override fun onClick(v: View) {
            // Only NOT_DOWNLOADED leads to any action; every other state ignores the tap.
            when (epubBookmarkInteractor.getAccessState(epubBookmark)) {
                BookmarkAccessState.NOT_DOWNLOADED -> {
                    val dialog = App.getInstance().dialogManager.create(R.string.download_to_open)
                    dialog.setPositiveButton(R.string.download, object : ButtonCallback() {
                        override fun execute() {
                            // Uses the bookmark stored at bind time, so the download is for the
                            // row that was tapped.
                            epubBookmarkInteractor.prefetch(epubBookmark)
                        }
                    })
                    dialog.setNegativeButton(R.string.cancel, null)
                    dialog.show()
                }
                else -> {}
            }
        }

    }
}
