/*
 * Describes a reader colour theme; the diff callback tracks rows by id and redraws a row when its
 * name or any colour changes.
 */
package app.epub.model

import androidx.recyclerview.widget.DiffUtil

/**
 * foregroundColor defaults to textColor when it is not given.
 */
data class Theme(
    val id: Int,
    val name: String,
    val textColor: Int,
    val backgroundColor: Int,
    val selectionColor: Int,
    val foregroundColor: Int = textColor
) {
    class ThemeDiffCallback : DiffUtil.ItemCallback<Theme>() {
        override fun areContentsTheSame(oldItem: Theme, newItem: Theme): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: Theme, newItem: Theme): Boolean {
            return oldItem.id == newItem.id
        }
    }
}
