/*
 * Shows the highlights list from HighlightsViewModel as RecyclerView rows, each with its title
 * and, when it has one, its note. The list starts out null and counts as empty until setHighlights
 * stores a list and redraws every row. Each bound row gets a NoteClickListener built from this
 * adapter and that row's entry. The companion getter lets the listener reach the adapter's view
 * model.
 */
package com.obnomex.epub.ui.toc.notes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.epub.model.hasNote
import app.epub.model.note
import app.epub.model.title
import app.highlights.viewmodel.HighlightsViewModel
import app.reader.ItemList
import app.reader.PageInfo
import delius.klasing.android.R

class NotesAdapter(private val viewModel: HighlightsViewModel) :
    RecyclerView.Adapter<NotesAdapter.ViewHolder>() {
    /**
     * Null until the first setHighlights call, so getItemCount reports 0 and no row can be bound
     * before a list exists.
     */
    private var highlights: ItemList? = null

    override fun getItemCount(): Int {
        return highlights?.size() ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The !! holds because rows are only bound for positions below getItemCount, which is 0
        // while highlights is null.
        holder.bind(highlights!!.getHighlight(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.p4p_epub_item_note, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val noteButton: View = itemView.findViewById(R.id.epub_noteButton)
        private val titleView: TextView = itemView.findViewById(R.id.epub_highlightTitle)
        private val noteView: TextView = itemView.findViewById(R.id.epub_highlightNote)

        fun bind(highlight: PageInfo) {
            titleView.text = highlight.title

            if (highlight.hasNote) {
                noteView.visibility = View.VISIBLE
            } else {
                noteView.visibility = View.GONE
            }
            highlight.note?.let {
                noteView.text = it
            }

            noteButton.setOnClickListener(NoteClickListener(this@NotesAdapter, highlight))
        }
    }

    fun setHighlights(newHighlights: ItemList) {
        val size = highlights?.size() ?: 0
        highlights = newHighlights
        // Every row is redrawn because the old and new lists are never compared.
        notifyDataSetChanged()
    }

    companion object {
        /** The view model the adapter's rows report to (NoteClickListener). */
        @JvmStatic
        fun getViewModel(adapter: NotesAdapter): HighlightsViewModel = adapter.viewModel
    }
}
