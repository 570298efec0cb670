/*
 * Binds an already inflated paywall bundle view: its benefits list, buy button, name, title and a
 * nested covers binding. bind checks the required views in order inside a labeled block and
 * records the current id, so the NullPointerException names the first one missing. The three
 * guidelines are looked up without a check and may be null. The root view is exposed as
 * paywallView.
 */
package com.obnomex.app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import delius.klasing.android.R;

/**
 * View binding for the paywall bundle layout.
 */
public final class PaywallBundleBinding {
  @NonNull
  public final RecyclerView benefitsList;

  /**
   * Holds the view with id paywall_bundle_buy_btn.
   */
  @NonNull
  public final TextView bundlePriceButton;

  @NonNull
  public final PaywallBundleCoversBinding covers;

  @NonNull
  public final TextView bundleName;

  /**
   * The root view passed to bind, cast to ConstraintLayout; the constructor receives this same
   * object as both rootView and rootLayout.
   */
  @NonNull
  public final ConstraintLayout paywallView;

  private PaywallBundleBinding(@NonNull ConstraintLayout rootView,
      @Nullable Guideline bottomCenterGuideline,
      @Nullable Guideline centerGuideline, @NonNull RecyclerView benefitsList,
      @NonNull TextView buyButton, @NonNull PaywallBundleCoversBinding bundleCovers,
      @NonNull TextView bundleName, @NonNull AppCompatTextView bundleTitle,
      @NonNull ConstraintLayout rootLayout, @Nullable Guideline topCenterGuideline) {
    this.benefitsList = benefitsList;
    this.bundlePriceButton = buyButton;
    this.covers = bundleCovers;
    this.bundleName = bundleName;
    this.paywallView = rootLayout;
  }

  /**
   * rootView must be a ConstraintLayout; the cast happens only after the required children were
   * found, so a wrong root type fails with ClassCastException, not the missing-view message.
   */
  public static PaywallBundleBinding bind(View rootView) {
    int id;
    missingId: {
      // The bottom, center and top guidelines are looked up with no null check, so their absence
      // leaves null.
      id = R.id.bottom_centerGuideline;
      Guideline bottomCenterGuideline = rootView.findViewById(id);

      id = R.id.centerGuideline;
      Guideline centerGuideline = rootView.findViewById(id);

      id = R.id.paywall_bundle_benefitsList;
      RecyclerView benefitsList = rootView.findViewById(id);
      if (benefitsList == null) {
        break missingId;
      }

      id = R.id.paywall_bundle_buy_btn;
      TextView buyButton = rootView.findViewById(id);
      if (buyButton == null) {
        break missingId;
      }

      id = R.id.paywall_bundleCovers;
      View bundleCovers = rootView.findViewById(id);
      if (bundleCovers == null) {
        break missingId;
      }
      // The nested bind throws its own NullPointerException naming a missing child of
      // paywall_bundleCovers, not this id.
      PaywallBundleCoversBinding bindingBundleCovers = PaywallBundleCoversBinding.bind(bundleCovers);

      id = R.id.paywall_bundle_name;
      TextView bundleName = rootView.findViewById(id);
      if (bundleName == null) {
        break missingId;
      }

      id = R.id.paywall_bundleTitle;
      AppCompatTextView bundleTitle = rootView.findViewById(id);
      if (bundleTitle == null) {
        break missingId;
      }

      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.top_centerGuideline;
      Guideline topCenterGuideline = rootView.findViewById(id);

      return new PaywallBundleBinding(rootLayout, bottomCenterGuideline, centerGuideline,
          benefitsList, buyButton, bindingBundleCovers, bundleName, bundleTitle, rootLayout,
          topCenterGuideline);
    }
    // id still holds the required id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
