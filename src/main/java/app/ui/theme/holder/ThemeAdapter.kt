/*
 * Binds Theme items to ThemeViewHolder through a ListAdapter diffed by Theme.ThemeDiffCallback. A
 * partial rebind whose first payload is an Int treats it as the selected theme's id.
 */
package app.ui.theme.holder

import androidx.recyclerview.widget.ListAdapter
import app.epub.model.Theme

abstract class ThemeAdapter : ListAdapter<Theme, ThemeViewHolder>(Theme.ThemeDiffCallback()) {

    override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {
        holder.setTheme(getItem(position))
    }

    override fun onBindViewHolder(holder: ThemeViewHolder, position: Int, payloads: MutableList<Any?>) {
        // The full bind runs first, so payload rebinds still call setTheme. A missing or non-Int
        // payload leaves the selection untouched.
        onBindViewHolder(holder, position)
        (payloads.getOrNull(0) as? Int)?.let { newItemId ->
            holder.setSelected(getItem(position).id == newItemId)
        }
    }
}
