/*
 * Shows a list of highlights with their book title, highlight title, optional note and thumbnail.
 * It follows the same pattern as the bookmark list: one holder type, bound per position, observing
 * the loader's loading flag between resume and destroy. A tap checks the highlight's access state
 * and, if its content is not downloaded, shows a dialog that can start a prefetch through the
 * loader.
 */
package com.obnomex.app.main.archive.books.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.UiUtils
import app.reader.PageInfo
import app.epub.model.hasNote
import app.epub.model.note
import app.epub.model.title
import app.ui.support.ItemDiffCallback
import com.obnomex.app.base.BaseListAdapter
import com.obnomex.app.base.BaseViewHolder
import com.obnomex.app.binding.EpubHighlightItemBinding
import com.obnomex.app.util.BookmarkAccessState
import com.obnomex.app.util.ItemImageLoader
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.ButtonCallback
import delius.klasing.android.R

/**
 * Every holder shares the single ItemImageLoader for thumbnails, access state, prefetching and the
 * loading flag.
 */
class HighlightAdapter(private val epubHighlightInteractor: ItemImageLoader) : BaseListAdapter<PageInfo, BaseViewHolder>(ItemDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = EpubHighlightItemBinding.inflate(inflater, parent, false)
        return HighlightViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // This is safe as a cast because onCreateViewHolder creates only HighlightViewHolder.
        holder as HighlightViewHolder
        holder.bind(getItem(position))
    }

    inner class HighlightViewHolder(private val binding: EpubHighlightItemBinding) :
        BaseViewHolder(binding.root), View.OnClickListener {
        /**
         * Assigned in bind; onClick reads it, so a click before the first bind would throw.
         */
        private lateinit var epubHighlight: PageInfo

        override val lifecycleRegistry = LifecycleRegistry(this)

        init {
            binding.container.setOnClickListener(this)
            binding.removeButton.apply {
                setOnClickListener(this@HighlightViewHolder)
                clipToOutline = true
            }
        }

        private fun updateRemoveButton(holder: HighlightViewHolder, enabled: Boolean) {
            // The remove button's visibility follows the loader's loading value, applied to the
            // given holder's binding.
            UiUtils.setVisibilityOptional(holder.binding.removeButton, enabled)
        }

        override fun markResumed() {
            super.markResumed()

            // The observer is tied to this holder's lifecycle, so updates stop once the holder is
            // no longer active.
            epubHighlightInteractor.loading.observe(this) { enabled -> updateRemoveButton(this, enabled) }
        }

        override fun markDestroyed() {
            super.markDestroyed()

            // Clears this holder's observers from the shared LiveData when the holder is
            // destroyed.
            epubHighlightInteractor.loading.removeObservers(this)
        }

        fun bind(highlight: PageInfo) {
            epubHighlight = highlight

            // The issue is looked up by the highlight's leftMargin value; any null step leaves the
            // title empty.
            val issueTitle = App.getInstance().coreData?.pdfPlaces?.findIssue(highlight.leftMargin)?.title
            // The title is cleared first so a recycled holder does not show the previous row's
            // title when no issue is found.
            binding.bookTitle.text = null
            issueTitle?.let {
                binding.bookTitle.text = it
            }

            binding.title.text = highlight.title
            // The note view is shown only when hasNote is true and is removed from layout
            // otherwise.
            binding.note.visibility = if (highlight.hasNote) View.VISIBLE else View.GONE
            highlight.note?.let { binding.note.text = it }

            epubHighlightInteractor.loadThumbnail(highlight, binding.cover)
        }

        override fun onClick(v: View) {
            when (epubHighlightInteractor.getAccessState(epubHighlight)) {
                // Only content that is not downloaded triggers the dialog; all other states do
                // nothing.
                BookmarkAccessState.NOT_DOWNLOADED -> {
                    val dialog = App.getInstance().dialogManager.create(R.string.download_to_open)
                    dialog.setPositiveButton(R.string.download, object : ButtonCallback() {
                        override fun execute() {
                            epubHighlightInteractor.prefetch(epubHighlight)
                        }
                    })
                    // Cancel passes no callback, so it just dismisses the dialog.
                    dialog.setNegativeButton(R.string.cancel, null)
                    dialog.show()
                }
                else -> {}
            }
        }

    }
}
