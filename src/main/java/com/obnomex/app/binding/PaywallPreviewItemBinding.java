/*
 * Inflates a paywall preview item layout and checks that its preview button exists, keeping only
 * the ConstraintLayout root for getRoot.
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
 * View binding for {@code paywall_preview_item}.
 */
public final class PaywallPreviewItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private PaywallPreviewItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView previewButton) {
    this.rootView = rootView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaywallPreviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so parent supplies layout params; when attachToParent is true, parent must
    // be non-null for addView.
    View rootView = inflater.inflate(R.layout.paywall_preview_item, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    // With a single required lookup the id is used directly, not through the labeled block and id
    // variable of the other bindings.
    TextView previewButton = rootView.findViewById(R.id.preview_button);
    if (previewButton == null) {
      String missingId = rootView.getResources().getResourceName(R.id.preview_button);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
    return new PaywallPreviewItemBinding((ConstraintLayout) rootView, previewButton);
  }
}
