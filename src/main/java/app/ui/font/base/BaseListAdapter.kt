/*
 * ListAdapter of Font items diffed with Font.FontDiffCallback; every holder it binds must extend
 * BaseItemViewHolder, since both binds cast to it.
 */
package app.ui.font.base

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.epub.model.Font

abstract class BaseListAdapter : ListAdapter<Font, RecyclerView.ViewHolder>(Font.FontDiffCallback()) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BaseItemViewHolder).bindFont(getItem(position))


    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        (holder as BaseItemViewHolder).run {
            // This is the adapter's full bind, so a payload bind rebinds the font too.
            onBindViewHolder(this, position)
            // A String payload is the name of the selected font
            (payloads.getOrNull(0) as? String)?.let {
                // Without a String as the first payload, the selection look is left unchanged.
                setSelectedState(getItem(position).name == it)
            }
        }
    }
}
