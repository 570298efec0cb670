/*
 * Compares PageInfo entries for DiffUtil. Two entries are the same item when both margins and both
 * offsets match. Their contents are equal only when text, chapter and page indexes, both scales,
 * and the note, isNote and datetime values imported from app.epub.model also match.
 */
package app.ui.support

import androidx.recyclerview.widget.DiffUtil
import app.epub.model.datetime
import app.epub.model.isNote
import app.epub.model.note
import app.reader.PageInfo

class ItemDiffCallback : DiffUtil.ItemCallback<PageInfo>() {

    override fun areItemsTheSame(oldItem: PageInfo, newItem: PageInfo): Boolean {
        if(oldItem.rightMargin != newItem.rightMargin) return false
        if(oldItem.leftMargin != newItem.leftMargin) return false
        if(oldItem.startOffset != newItem.startOffset) return false
        if(oldItem.endOffset != newItem.endOffset) return false
        return true
    }

    /**
     * DiffUtil calls this only after areItemsTheSame returned true. A changed chapter or page
     * index with equal margins and offsets therefore shows as a content change, not as a new item.
     */
    override fun areContentsTheSame(oldItem: PageInfo, newItem: PageInfo): Boolean {
        if (oldItem.text != newItem.text) return false
        if (oldItem.chapterIndex != newItem.chapterIndex) return false
        if (oldItem.pageIndex != newItem.pageIndex) return false
        if (oldItem.scaleX != newItem.scaleX) return false
        if (oldItem.scaleY != newItem.scaleY) return false
        if (oldItem.note != newItem.note) return false
        if (oldItem.isNote != newItem.isNote) return false
        if (oldItem.datetime != newItem.datetime) return false
        return true

    }
}
