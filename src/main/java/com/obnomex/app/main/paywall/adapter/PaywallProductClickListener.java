/*
 * Click handler bound to one product that passes it to the adapter's listener. The same adapter
 * can hold one handler per product row.
 */
package com.obnomex.app.main.paywall.adapter;

import android.view.View;

import app.config.AboProduct;

public final class PaywallProductClickListener implements View.OnClickListener {
    public final PurchaseAdapter fragment;
    public final AboProduct product;

    @Override
    public final void onClick(final View p0) {
        // The listener is fetched at click time, so a listener set after binding still receives
        // the product.
        PurchaseAdapter.getListener(this.fragment).handleEvent(this.product);
    }

    public PaywallProductClickListener(PurchaseAdapter fragment, AboProduct product) {
        this.fragment = fragment;
        this.product = product;
    }
}
