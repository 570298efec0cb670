package com.obnomex.app.main.paywall.adapter;

import android.view.View;

public final class PaywallBackClickListener implements View.OnClickListener {
    public final PurchaseAdapter fragment;

    @Override
    public final void onClick(final View p0) {
        // The preview row: the listener held by the adapter opens the preview.
        PurchaseAdapter.getListener(this.fragment).reload();
    }

    public PaywallBackClickListener(PurchaseAdapter fragment) {
        this.fragment = fragment;
    }
}
