package app.epub.model

import android.graphics.Typeface
import androidx.recyclerview.widget.n

data class Font(val name: String, val typeface: Typeface?) {
    /**
     * a compares every field, typeface included, through data-class equality. b matches items by
     * name alone.
     */
    class FontDiffCallback : n.d<Font>() {
        override fun a(oldItem: Font, newItem: Font): Boolean {
            return oldItem == newItem
        }

        override fun b(oldItem: Font, newItem: Font): Boolean {
            return oldItem.name == newItem.name
        }
    }
}
