/*
 * Bookmarks are the same item when their ids match; their contents count as unchanged only when
 * the revision also matches, so a revision change triggers a rebind.
 */
package com.obnomex.app.util

import androidx.recyclerview.widget.DiffUtil

import com.obnomex.p4p.policies.bookmarks.cloud.Bookmark

class BookmarkDiffCallback : DiffUtil.ItemCallback<Bookmark>() {
    override fun areItemsTheSame(oldItem: Bookmark, newItem: Bookmark): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: Bookmark, newItem: Bookmark): Boolean {
        return areItemsTheSame(oldItem, newItem) && oldItem.revision == newItem.revision
    }
}
