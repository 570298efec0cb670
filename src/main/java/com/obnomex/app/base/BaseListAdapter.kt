/*
 * Base adapter that drives each holder's lifecycle from window attachment, with list updates
 * diffed by the given callback.
 */
package com.obnomex.app.base

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

abstract class BaseListAdapter<T, VH : BaseViewHolder>(
    diffCallback: DiffUtil.ItemCallback<T>
) : ListAdapter<T, VH>(diffCallback) {

    override fun onViewAttachedToWindow(holder: VH) {
        // Resume before markAttached, so holders start observing with an active lifecycle.
        holder.markResumed()
        holder.markAttached()
    }

    override fun onViewDetachedFromWindow(holder: VH) {
        holder.markDestroyed()
    }

    /** Shows [items] (the list is diffed against the shown one). */
    fun setItems(items: List<T>) = submitList(items)
}
