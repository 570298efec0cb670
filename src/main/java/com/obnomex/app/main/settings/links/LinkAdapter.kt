/*
 * Lists the settings links in a RecyclerView. ListAdapter diffs each submitted list with
 * Link.LinkDiffCallback. Each row's root view shows the link name, and a tap passes that Link back
 * to the ScrollListenerHolder given to the adapter, which in SettingsViewModel opens its URI.
 */
package com.obnomex.app.main.settings.links

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obnomex.app.binding.ItemSettingsLinkBinding
import com.obnomex.app.links.Link
import com.obnomex.app.util.ScrollListenerHolder

class LinkAdapter(private val linkInteractor: ScrollListenerHolder) :
    ListAdapter<Link, LinkAdapter.ViewHolder>(Link.LinkDiffCallback()) {

    class ViewHolder(
        private val binding: ItemSettingsLinkBinding,
        private val linkInteractor: ScrollListenerHolder
    ) : RecyclerView.ViewHolder(binding.getRoot()) {
        fun bind(link: Link) {
            val root = binding.getRoot()
            root.setText(link.name)
            // The listener captures the link bound at this moment. Rebinding a recycled row
            // replaces it, so a tap always reports the row's current link.
            root.setOnClickListener { v -> linkInteractor.setListener(link) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToParent is false because RecyclerView adds the row view itself.
        val binding = ItemSettingsLinkBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false)
        return ViewHolder(binding, linkInteractor)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
