/*
 * Holds a named Uri and gives a DiffUtil callback that treats two links as the same item only when
 * both name and uri match, comparing contents by data-class equality.
 */
package com.obnomex.app.links

import android.net.Uri
import androidx.recyclerview.widget.DiffUtil

data class Link(val name: String, val uri: Uri) {

    class LinkDiffCallback : DiffUtil.ItemCallback<Link>() {
        override fun areItemsTheSame(oldItem: Link, newItem: Link): Boolean {
            return oldItem.name == newItem.name && oldItem.uri == newItem.uri
        }

        override fun areContentsTheSame(oldItem: Link, newItem: Link): Boolean {
            return oldItem.equals(newItem)
        }
    }
}
