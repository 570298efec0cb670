package com.obnomex.app.main.paywall.adapter;

import android.view.View;

public final class PaywallBackClickListener implements View.OnClickListener {
    public final PurchaseAdapter fragment;

    @Override
    public final void onClick(final View p0) {
        // Back handling goes to the listener held by the adapter; nothing is done here.
        PurchaseAdapter.getListener(this.fragment).back();
    }

    public PaywallBackClickListener(PurchaseAdapter fragment) {
        this.fragment = fragment;
    }
}
