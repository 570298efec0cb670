/*
 * Forwards each editor action from a text view to the coupon fragment's static handler.
 */
package com.obnomex.app.main.settings.ui;

import android.view.KeyEvent;
import android.widget.TextView;

public final class CouponEditorActionListener implements TextView.OnEditorActionListener {
    public final RedeemCouponFragment couponFragment;

    public CouponEditorActionListener(RedeemCouponFragment redeemCouponFragment) {
        this.couponFragment = redeemCouponFragment;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        RedeemCouponFragment.handleEditorAction(this.couponFragment, textView, actionId, keyEvent);
        // Returning false leaves the action unconsumed, so the text view's default handling still
        // runs afterwards.
        return false;
    }
}
