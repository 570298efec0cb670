/*
 * Inflates the coupon redemption screen and exposes its back button, redeem button, progress
 * indicator and text input as typed fields. inflate builds the view with the parent's layout
 * params and attaches it only on request. It then checks five IDs in order inside a labeled block.
 * The first absent view breaks out to the code after the block, which throws using that view's
 * resource name. Only when all five exist is the binding built around the NestedScrollView root.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import delius.klasing.android.R;

@SuppressWarnings("ALL")
public final class FragmentRedeemCouponBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AppCompatTextView backButton;

  @NonNull
  public final AppCompatButton redeemButton;

  @NonNull
  public final CircularProgressIndicator redeemProgress;

  @NonNull
  public final TextInputEditText textInput;

  /**
   * Private, so instances come only from inflate after every lookup succeeded; that is what allows
   * every stored field to be marked NonNull.
   */
  private FragmentRedeemCouponBinding(@NonNull NestedScrollView rootView,
      @NonNull AppCompatTextView backButton, @NonNull AppCompatButton redeemButton,
      @NonNull CircularProgressIndicator redeemProgress,
      @NonNull TextInputEditText textInput,
      @NonNull TextInputLayout textInputLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.redeemButton = redeemButton;
    this.redeemProgress = redeemProgress;
    this.textInput = textInput;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRedeemCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false still applies the parent's layout params; addView
    // below does the attaching when asked. If attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_redeem_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    int id;
    // The labeled block stands in for nested ifs: each failed lookup breaks to the throw after the
    // block, and only a full pass reaches the return.
    missingId: {
      id = R.id.coupon_backButton;
      AppCompatTextView backButton = (AppCompatTextView) root.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.coupon_redeem;
      AppCompatButton redeemButton = (AppCompatButton) root.findViewById(id);
      if (redeemButton == null) {
        break missingId;
      }

      id = R.id.coupon_redeemProgress;
      CircularProgressIndicator redeemProgress = (CircularProgressIndicator) root.findViewById(id);
      if (redeemProgress == null) {
        break missingId;
      }

      id = R.id.coupon_textInput;
      TextInputEditText textInput = (TextInputEditText) root.findViewById(id);
      if (textInput == null) {
        break missingId;
      }

      // coupon_textInputLayout is required as well. A layout that has the edit text but lacks this
      // ID still makes inflate throw.
      id = R.id.coupon_textInputLayout;
      TextInputLayout textInputLayout = (TextInputLayout) root.findViewById(id);
      if (textInputLayout == null) {
        break missingId;
      }

      // The root cast assumes a NestedScrollView at the top of fragment_redeem_coupon; any other
      // class fails with ClassCastException.
      return new FragmentRedeemCouponBinding((NestedScrollView) root, backButton, redeemButton,
          redeemProgress, textInput, textInputLayout);
    }
    // id still holds the ID from the failed step. For example, a missing progress indicator yields
    // a message ending in id/coupon_redeemProgress.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
