/*
 * View holder for magazine rows that binds each item through the base class and then adjusts two
 * of its views.
 */
package com.obnomex.app.main.tmgs

import android.view.View
import com.obnomex.p4p.tmgs.TMGSAdapter
import com.obnomex.p4p.tmgs.TMGSItemData
import com.obnomex.p4p.tmgs.TMGSViewHolder

class TMGSMagazineViewHolder(
    adapter: TMGSAdapter?,
    view: View?,
    viewType: Int
) : TMGSViewHolder(adapter, view, viewType) {
    override fun bindItem(itemData: TMGSItemData) {
        super.bindItem(itemData)
        // These run after super so they override its visibility settings. GONE frees the secondary
        // view's space, while INVISIBLE keeps the accessory's space so the row layout does not
        // shift.
        mSecondaryView?.visibility = View.GONE
        mAccessoryView?.visibility = View.INVISIBLE
    }
}
