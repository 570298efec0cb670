/*
 * Tells RecyclerView's DiffUtil how to detect changed purchase entries between two submitted
 * lists.
 */
package com.obnomex.app.main.paywall.purchase

import androidx.recyclerview.widget.DiffUtil

class PurchaseItemDiffCallback : DiffUtil.ItemCallback<PurchaseItem>() {
    /**
     * Uses full data-class equality, so an entry whose product changes counts as removed and
     * re-added.
     */
    override fun areItemsTheSame(oldItem: PurchaseItem, newItem: PurchaseItem): Boolean = oldItem == newItem

    override fun areContentsTheSame(oldItem: PurchaseItem, newItem: PurchaseItem): Boolean = oldItem.type == newItem.type && oldItem.aboProduct == newItem.aboProduct
}
