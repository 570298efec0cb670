/*
 * Inflates a paywall purchase item layout and exposes its price and title text views, both
 * required. A missing one makes inflate throw a NullPointerException naming its id.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import delius.klasing.android.R;

/**
 * View binding for {@code paywall_purchase_item}.
 */
public final class PaywallPurchaseItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView title;

  /**
   * price and title share a type, so swapping them in the call inside inflate would compile; keep
   * the order in step.
   */
  private PaywallPurchaseItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView price,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.price = price;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaywallPurchaseItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false lets parent supply layout params without attaching; addView runs only
    // when attachToParent is true, and then needs a non-null parent.
    View rootView = inflater.inflate(R.layout.paywall_purchase_item, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    int id;
    missingId: {
      id = R.id.paywall_item_price;
      TextView price = rootView.findViewById(id);
      if (price == null) {
        break missingId;
      }

      id = R.id.paywall_item_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new PaywallPurchaseItemBinding((ConstraintLayout) rootView, price, title);
    }
    // The price is checked first, so if both views are missing the message names
    // paywall_item_price.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
