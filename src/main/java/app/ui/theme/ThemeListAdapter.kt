/*
 * Inflates one card row per Theme for ThemeAdapter and gives each holder the ThemesViewModel. A
 * holder shows the theme's name in the theme's text colour on the theme's background colour, and
 * marks selection through the card's activated state.
 */
package app.ui.theme

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.epub.model.Theme
import app.highlights.viewmodel.ThemesViewModel
import app.ui.theme.holder.ThemeAdapter
import delius.klasing.android.R

class ThemeListAdapter(
    private val viewModel: ThemesViewModel,
) : ThemeAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): app.ui.theme.holder.ThemeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.p4p_epub_item_theme, parent, false)
        return ThemeItemViewHolder(viewModel, view)
    }

    class ThemeItemViewHolder(
        viewModel: ThemesViewModel,
        itemView: View
    ) : app.ui.theme.holder.ThemeViewHolder(viewModel, itemView) {

        private val cardView: CardView = itemView.findViewById(R.id.item_card)
        private val nameTextView: TextView = itemView.findViewById(R.id.item_name)

        /**
         * The whole row takes clicks, not only the name, and the holder itself is the listener, so
         * its inherited onClick handles them.
         */
        init {
            itemView.setOnClickListener(this)
        }

        override fun setSelected(selected: Boolean) {
            cardView.isActivated = selected
        }

        /**
         * super.setTheme runs before the views are styled, so the base holder gets the theme
         * first.
         */
        override fun setTheme(theme: Theme) {
            super.setTheme(theme)
            nameTextView.text = theme.name
            // each card shows its theme's colours
            cardView.setCardBackgroundColor(theme.backgroundColor)
            nameTextView.setTextColor(theme.textColor)
        }
    }
}
