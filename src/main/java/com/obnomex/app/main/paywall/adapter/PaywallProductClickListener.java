package com.obnomex.app.main.paywall.adapter;

import android.view.View;

import app.config.a;

public final class PaywallProductClickListener implements View.OnClickListener {
    public final PurchaseAdapter fragment;
    /**
     * Fixed at construction, so each product row needs its own listener instance.
     */
    public final a product;

    @Override
    public final void onClick(final View p0) {
        PurchaseAdapter.getListener(this.fragment).selectProduct(this.product);
    }

    public PaywallProductClickListener(PurchaseAdapter fragment, a product) {
        this.fragment = fragment;
        this.product = product;
    }
}
