/*
 * Binds an already inflated view that shows three bundle covers laid out around guidelines, plus a
 * mask view over them. bind requires all seven lookups to succeed, in order. The first one missing
 * ends the labeled block, and its id, held in id, is named in the NullPointerException.
 */
package com.obnomex.app.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import delius.klasing.android.R;

/**
 * View binding for the {@code paywall_bundleCovers} view.
 */
public final class PaywallBundleCoversBinding {
  /**
   * coverTwo, coverOne and coverThree hold the center, left and right covers respectively, as
   * assigned in the constructor.
   */
  public final AppCompatImageView coverTwo;

  public final AppCompatImageView coverOne;

  public final AppCompatImageView coverThree;

  /**
   * Holds the view with id paywall_bundle_covers_mask.
   */
  public final View coversMask;

  private PaywallBundleCoversBinding(ConstraintLayout rootView, Guideline centerGuidelineHorizontal,
      Guideline leftGuideline, Guideline rightGuideline, AppCompatImageView centerCover,
      AppCompatImageView leftCover, AppCompatImageView rightCover, View coversMask) {
    this.coverTwo = centerCover;
    this.coverOne = leftCover;
    this.coverThree = rightCover;
    this.coversMask = coversMask;
  }

  /**
   * Called from PaywallBundleBinding.bind with the view found under paywall_bundleCovers; the
   * three guidelines are required here, unlike the guidelines in the outer binding.
   */
  public static PaywallBundleCoversBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.covers_centerGuideline_horizontal;
      Guideline centerGuidelineHorizontal = rootView.findViewById(id);
      if (centerGuidelineHorizontal == null) {
        break missingId;
      }

      id = R.id.covers_leftGuideline;
      Guideline leftGuideline = rootView.findViewById(id);
      if (leftGuideline == null) {
        break missingId;
      }

      id = R.id.covers_rightGuideline;
      Guideline rightGuideline = rootView.findViewById(id);
      if (rightGuideline == null) {
        break missingId;
      }

      id = R.id.paywall_bundleCover_center;
      AppCompatImageView centerCover = rootView.findViewById(id);
      if (centerCover == null) {
        break missingId;
      }

      id = R.id.paywall_bundleCover_left;
      AppCompatImageView leftCover = rootView.findViewById(id);
      if (leftCover == null) {
        break missingId;
      }

      id = R.id.paywall_bundleCover_right;
      AppCompatImageView rightCover = rootView.findViewById(id);
      if (rightCover == null) {
        break missingId;
      }

      id = R.id.paywall_bundle_covers_mask;
      View coversMask = rootView.findViewById(id);
      if (coversMask == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the covers view is not a ConstraintLayout.
      return new PaywallBundleCoversBinding((ConstraintLayout) rootView,
          centerGuidelineHorizontal, leftGuideline, rightGuideline, centerCover, leftCover, rightCover,
          coversMask);
    }
    // Reached only through a break, with id naming the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
