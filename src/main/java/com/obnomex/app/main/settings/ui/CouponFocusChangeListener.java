/*
 * Reacts to focus changes on the coupon screen: losing focus hides the keyboard, and gaining it on
 * an EditText selects all of its text.
 */
package com.obnomex.app.main.settings.ui;

import android.view.View;
import android.widget.EditText;

public final class CouponFocusChangeListener implements View.OnFocusChangeListener {
    public final RedeemCouponFragment couponFragment;

    public CouponFocusChangeListener(RedeemCouponFragment redeemCouponFragment) {
        this.couponFragment = redeemCouponFragment;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        // A view that is not an EditText gets nothing when it gains focus.
        if (!hasFocus) {
            this.couponFragment.hideKeyboard(view);
        }
        else if (view instanceof EditText) ((EditText) view).selectAll();
    }
}
