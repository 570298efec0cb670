/*
 * Shows bookmarks as rows with a title, an optional description and a button whose click listener
 * is built from this adapter and that row's bookmark. The list is null until submitBookmarks
 * stores one. Each submit swaps in the whole new list and redraws every row, and rows are bound by
 * position from the list.
 */
package com.obnomex.epub.ui.toc.bookmarks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.highlights.viewmodel.BookmarksViewModel
import app.reader.model.Bookmark

import delius.klasing.android.R

class BookmarksAdapter(
    private val viewModel: BookmarksViewModel
) : RecyclerView.Adapter<BookmarksAdapter.BookmarkViewHolder>() {
    /**
     * While null, getItemCount reports 0, so the RecyclerView does not call onBindViewHolder and
     * its non-null assertion is not reached.
     */
    private var bookmarks: List<Bookmark>? = null

    override fun getItemCount(): Int = bookmarks?.size ?: 0

    override fun onBindViewHolder(holder: BookmarksAdapter.BookmarkViewHolder, position: Int) {
        holder.bind(bookmarks!![position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int): BookmarksAdapter.BookmarkViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.p4p_epub_item_bookmark, parent, false)
        return BookmarkViewHolder(view)
    }

    /**
     * Only the reference is stored. notifyDataSetChanged rebinds every row because no difference
     * between the old and new lists is worked out.
     */
    fun submitBookmarks(newBookmarks: List<Bookmark>) {
        val oldItems = bookmarks?.size ?: 0
        bookmarks = newBookmarks
        notifyDataSetChanged()
    }

    inner class BookmarkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val bookmarkButton: View = itemView.findViewById(R.id.epub_bookmarkButton)
        private val titleView: TextView = itemView.findViewById(R.id.epub_bookmarkTitle)
        private val descriptionView: TextView = itemView.findViewById(R.id.epub_bookmarkDescription)

        fun bind(bookmark: Bookmark) {
            titleView.setText(bookmark.title)
            descriptionView.setText(bookmark.description)
            // Null or blank descriptions hide the view so no empty gap shows. Visibility is set on
            // every bind because recycled holders keep their last state.
            descriptionView.visibility = if (bookmark.description.isNullOrBlank())
                View.GONE else View.VISIBLE

            // A new listener on each bind ties the button to this row's bookmark rather than one
            // from an earlier, recycled position.
            bookmarkButton.setOnClickListener(
                BookmarkClickListener(this@BookmarksAdapter, bookmark))
        }
    }

    companion object {
        /** The view model the adapter's rows report to (BookmarkClickListener). */
        @JvmStatic
        fun getViewModel(adapter: BookmarksAdapter): BookmarksViewModel = adapter.viewModel
    }
}
