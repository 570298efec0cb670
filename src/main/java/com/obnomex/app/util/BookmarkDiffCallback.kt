package com.obnomex.app.util

import androidx.recyclerview.widget.n

import com.obnomex.p4p.policies.bookmarks.cloud.Bookmark

class BookmarkDiffCallback : n.d_2<Bookmark>() {
    override fun b(oldItem: Bookmark, newItem: Bookmark): Boolean {
        // Identity is the id alone.
        return oldItem.id == newItem.id
    }

    override fun a(oldItem: Bookmark, newItem: Bookmark): Boolean {
        // Builds on b, so it needs equal ids. A new revision under the same id fails here.
        return b(oldItem, newItem) && oldItem.revision == newItem.revision
    }
}
