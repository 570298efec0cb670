/*
 * Decides for a DiffUtil-driven list when two page entries are the same item and whether their
 * displayed contents changed. Identity rests on code, chapter and page indexes, and the selected
 * and visible flags. Contents rest on both scales and the text.
 */
package app.ui.support

import androidx.recyclerview.widget.DiffUtil
import app.reader.PageInfo3

open class GenericDiffCallback<T: PageInfo3> : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {

        if(oldItem.code != newItem.code) return false
        if(oldItem.chapterIndex != newItem.chapterIndex) return false
        if(oldItem.pageIndex != newItem.pageIndex) return false
        // Because selected and visible are part of identity, toggling either one makes DiffUtil
        // treat the entry as removed and reinserted rather than changed.
        if(oldItem.selected != newItem.selected) return false
        if(oldItem.visible != newItem.visible) return false

        return true
    }

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
        if(oldItem.scaleX!=newItem.scaleX) return false
        if(oldItem.scaleY!=newItem.scaleY) return false
        if(oldItem.text!=newItem.text) return false


        return true
    }
}
