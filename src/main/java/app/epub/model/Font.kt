/*
 * Pairs a font name with an optional typeface; the diff callback treats fonts with the same name
 * as one list row and redraws it when the typeface differs.
 */
package app.epub.model

import android.graphics.Typeface
import androidx.recyclerview.widget.DiffUtil

data class Font(val name: String, val typeface: Typeface?) {
    class FontDiffCallback : DiffUtil.ItemCallback<Font>() {
        override fun areContentsTheSame(oldItem: Font, newItem: Font): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: Font, newItem: Font): Boolean {
            return oldItem.name == newItem.name
        }
    }
}
