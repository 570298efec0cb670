/*
 * Shows each Font as a row whose text is the font's name, drawn in that font's own typeface. The
 * holder is the click listener of that text, so a tap reaches BaseItemViewHolder.onClick, which
 * sets the bound font on ReaderSettingsViewModel. Bold marks the row that BaseListAdapter finds
 * named in a String payload.
 */
package app.ui.font

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.epub.model.Font
import app.highlights.viewmodel.ReaderSettingsViewModel
import app.ui.font.base.BaseItemViewHolder
import app.ui.font.base.BaseListAdapter
import delius.klasing.android.R

class FontListAdapter(private val viewModel: ReaderSettingsViewModel) : BaseListAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.p4p_epub_item_font, parent, false)
        return FontViewHolder(viewModel, view)
    }

    class FontViewHolder(viewModel: ReaderSettingsViewModel, itemView: View) : BaseItemViewHolder(viewModel, itemView) {

        private val fontNameTextView: TextView =
            itemView.findViewById(R.id.item_font)

        init {
            fontNameTextView.setOnClickListener(this)
        }

        /**
         * Keeps the current typeface and changes only its style, between bold and normal.
         */
        override fun setSelectedState(selected: Boolean) {
            fontNameTextView.setTypeface(
                fontNameTextView.typeface,
                if (selected) Typeface.BOLD else Typeface.NORMAL
            )
        }

        override fun bindFont(font: Font) {
            super.bindFont(font)
            fontNameTextView.text = font.name
            // In a payload bind this runs before setSelectedState, so bold is applied on top of
            // this typeface.
            fontNameTextView.typeface = font.typeface
        }
    }
}
