/*
 * Shows the table of contents as a list of NavPoints, read by position from a PageList. Each row
 * is indented by its depth and gets a click listener built from this adapter and the entry. The
 * PageList stays null until submitNavPoints stores one and redraws every row.
 */
package com.obnomex.epub.ui.toc.index

import android.content.res.Resources
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.highlights.viewmodel.IndexViewModel
import app.reader.model.NavPoint
import app.reader.PageList

import delius.klasing.android.R

class IndexAdapter(
    private val viewModel: IndexViewModel
) : RecyclerView.Adapter<IndexAdapter.IndexViewHolder>() {
    /**
     * While null, getItemCount reports 0, so onBindViewHolder's non-null assertion is not reached.
     */
    private var navPoints: PageList? = null

    override fun getItemCount(): Int = navPoints?.size() ?: 0

    override fun onBindViewHolder(holder: IndexViewHolder, position: Int) {
        holder.bind(navPoints!!.getNavPoint(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndexViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.p4p_epub_item_index, parent, false)
        return IndexViewHolder(view)
    }

    fun submitNavPoints(newNavPoints: PageList) {
        val oldItems = navPoints?.size() ?: 0
        navPoints = newNavPoints
        notifyDataSetChanged()
    }

    inner class IndexViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val textView: TextView = itemView.findViewById(R.id.epub_itemText)

        fun bind(navPoint: NavPoint) {
            // Indent each entry by 16dp per level, on top of a 16dp base padding
            val depthOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16f, Resources.getSystem().displayMetrics).toInt()
            // Depth 2 on a density-2 screen gives depthOffset 32px and leftPadding 32 + 64 = 96px.
            // Depth 0 gets only the 32px base. The system display metrics are used, not the view's
            // own context.
            val offset = navPoint.depth
            val leftPadding = depthOffset + (depthOffset *  offset)
            // Only the left padding changes. The top, right and bottom padding keep their current
            // values.
            textView.setPadding(leftPadding, textView.paddingTop, textView.paddingRight,
                textView.paddingBottom)

            textView.text = navPoint.title
            // A fresh listener on each bind keeps a recycled row from reporting its old entry.
            textView.setOnClickListener(IndexClickListener(this@IndexAdapter, navPoint))
        }
    }

    companion object {
        /** The view model the adapter's rows report to (IndexClickListener). */
        @JvmStatic
        fun getViewModel(adapter: IndexAdapter): IndexViewModel = adapter.viewModel
    }
}
