package com.obnomex.app.main.paywall.adapter

import android.view.View

/** A click on the preview row: opens the preview (through the paywall's SessionHandler). */
internal class PreviewClickListener(private val adapter: PurchaseAdapter) : View.OnClickListener {
    override fun onClick(view: View?) {
        adapter.purchaseItemInteractor.reload()
    }
}
