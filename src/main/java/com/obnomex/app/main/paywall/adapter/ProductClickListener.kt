package com.obnomex.app.main.paywall.adapter

import android.view.View
import app.config.AboProduct

/** A click on a product row: buys the product (through the paywall's SessionHandler). */
internal class ProductClickListener(private val adapter: PurchaseAdapter, private val product: AboProduct) : View.OnClickListener {
    override fun onClick(view: View?) {
        adapter.purchaseItemInteractor.handleEvent(product)
    }
}
