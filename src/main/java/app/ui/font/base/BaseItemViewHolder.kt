/*
 * Base row holder that remembers the last bound Font and, as its own click listener, hands that
 * font to ReaderSettingsViewModel.setFont; subclasses draw the selected state.
 */
package app.ui.font.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.epub.model.Font
import app.highlights.viewmodel.ReaderSettingsViewModel

abstract class BaseItemViewHolder(private val viewModel: ReaderSettingsViewModel, itemView: View) :
    RecyclerView.ViewHolder(itemView), View.OnClickListener {

    private var selectedFont: Font? = null

    abstract fun setSelectedState(selected: Boolean)

    open fun bindFont(font: Font) {
        selectedFont = font
    }

    /**
     * A click that comes before any bindFont does nothing.
     */
    override fun onClick(v: View?) {
        selectedFont?.let { viewModel.setFont(it) }
    }

}
