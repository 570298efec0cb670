/*
 * Injection entry the redeem-coupon Hilt base calls on its component.
 */
package com.obnomex.app.main.settings.ui;

public interface RedeemCouponFragmentInjector {
    void injectRedeemCouponFragment(RedeemCouponFragment redeemCouponFragment);
}
