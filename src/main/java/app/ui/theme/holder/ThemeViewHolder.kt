/*
 * Base holder that remembers its bound Theme and, on click, makes it the current theme in
 * ThemesViewModel. Subclasses draw the theme and its selection.
 */
package app.ui.theme.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.epub.model.Theme
import app.highlights.viewmodel.ThemesViewModel

abstract class ThemeViewHolder(
    private val viewModel: ThemesViewModel,
    itemView: View
): RecyclerView.ViewHolder(itemView), View.OnClickListener {

    /**
     * Overrides must call super, or theme stays null and onClick does nothing.
     */
    open fun setTheme(theme: Theme) {
        this.theme = theme
    }

    private var theme: Theme? = null

    override fun onClick(v: View?) {
        theme?.let {
            viewModel.setCurrentTheme(it)
        }
    }

    abstract fun setSelected(selected: Boolean)
}
