/*
 * Inflates the paywall layout and collects its views into typed fields, including a nested binding
 * for the bundle container. inflate first fetches the optional guidelines, barrier, right
 * container and content container, any of which may be null. It then checks the required views in
 * order and throws on the first one missing. The root is kept as a plain View with no cast, so any
 * root view type is accepted and no ClassCastException can come from the root.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import delius.klasing.android.R;

public final class FragmentPaywallBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final PaywallBundleBinding paywallBundleContainer;

  @NonNull
  public final AppCompatImageButton closeButton;

  @NonNull
  public final AppCompatImageView paywallIssueCover;

  @NonNull
  public final AppCompatTextView issueDate;

  @NonNull
  public final AppCompatTextView issueReleasePeriod;

  @NonNull
  public final AppCompatTextView issueSize;

  @NonNull
  public final AppCompatTextView issueTitle;

  @NonNull
  public final TextView privacyButton;

  @NonNull
  public final RecyclerView purchaseOptionsList;

  /**
   * Typed only as View, so any widget at paywall_title passes the check; type-specific methods
   * need a cast by the caller.
   */
  @NonNull
  public final View title;

  private FragmentPaywallBinding(@NonNull View rootView,
      @Nullable Guideline bundlesLeftGuideline, @Nullable Guideline bundlesRightGuideline,
      @Nullable Barrier contentCenterBarrier, @Nullable Guideline contentCenterGuideline,
      @Nullable Guideline contentLeftGuideline, @Nullable LinearLayoutCompat contentRightContainer,
      @Nullable Guideline contentRightGuideline, @Nullable Guideline guideline,
      @NonNull PaywallBundleBinding bundleContainer, @NonNull AppCompatImageButton closeButton,
      @Nullable ConstraintLayout contentContainer, @NonNull AppCompatImageView issueCover,
      @NonNull AppCompatTextView issueDate, @NonNull AppCompatTextView issueReleasePeriod,
      @NonNull AppCompatTextView issueSize, @NonNull AppCompatTextView issueTitle,
      @NonNull TextView privacyButton, @NonNull RecyclerView purchaseOptionsList,
      @NonNull View title) {
    this.rootView = rootView;
    this.paywallBundleContainer = bundleContainer;
    this.closeButton = closeButton;
    this.paywallIssueCover = issueCover;
    this.issueDate = issueDate;
    this.issueReleasePeriod = issueReleasePeriod;
    this.issueSize = issueSize;
    this.issueTitle = issueTitle;
    this.privacyButton = privacyButton;
    this.purchaseOptionsList = purchaseOptionsList;
    this.title = title;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; addView below needs a non-null parent when
    // attachToParent is true.
    View rootView = inflater.inflate(R.layout.fragment_paywall, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    int id;
    missingId: {
      // Layout helpers that only exist in some layout variants
      Guideline bundlesLeftGuideline = rootView.findViewById(R.id.bundles_leftGuideline);
      Guideline bundlesRightGuideline = rootView.findViewById(R.id.bundles_rightGuideline);
      Barrier contentCenterBarrier = rootView.findViewById(R.id.content_centerBarrier);
      Guideline contentCenterGuideline = rootView.findViewById(R.id.content_centerGuideline);
      Guideline contentLeftGuideline = rootView.findViewById(R.id.content_leftGuideline);
      LinearLayoutCompat contentRightContainer = rootView.findViewById(R.id.content_rightContainer);
      Guideline contentRightGuideline = rootView.findViewById(R.id.content_rightGuideline);
      Guideline guideline = rootView.findViewById(R.id.guideline);

      id = R.id.paywall_bundleContainer;
      // Fetched as a plain View so the null check can break out with this id before the nested
      // binding is built; PaywallBundleBinding.bind is never handed null.
      View bundleContainer = rootView.findViewById(id);
      if (bundleContainer == null) {
        break missingId;
      }
      // Any exception thrown by the nested bind propagates out of inflate before the remaining
      // paywall views are looked up.
      PaywallBundleBinding binding_bundleContainer = PaywallBundleBinding.bind(bundleContainer);

      id = R.id.paywall_closeButton;
      AppCompatImageButton closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      // Optional like the guidelines: it is fetched with a literal id, so its absence neither
      // breaks out nor alters the reported id.
      ConstraintLayout contentContainer = rootView.findViewById(R.id.paywall_contentContainer);

      id = R.id.paywall_issueCover;
      AppCompatImageView issueCover = rootView.findViewById(id);
      if (issueCover == null) {
        break missingId;
      }

      id = R.id.paywall_issueDate;
      AppCompatTextView issueDate = rootView.findViewById(id);
      if (issueDate == null) {
        break missingId;
      }

      id = R.id.paywall_issueReleasePeriod;
      AppCompatTextView issueReleasePeriod = rootView.findViewById(id);
      if (issueReleasePeriod == null) {
        break missingId;
      }

      id = R.id.paywall_issueSize;
      AppCompatTextView issueSize = rootView.findViewById(id);
      if (issueSize == null) {
        break missingId;
      }

      id = R.id.paywall_issueTitle;
      AppCompatTextView issueTitle = rootView.findViewById(id);
      if (issueTitle == null) {
        break missingId;
      }

      id = R.id.paywall_privacyButton;
      // Typed as plain TextView rather than an AppCompat class, so any TextView subclass at this
      // id satisfies the check.
      TextView privacyButton = rootView.findViewById(id);
      if (privacyButton == null) {
        break missingId;
      }

      id = R.id.paywall_purchaseOptions_list;
      RecyclerView purchaseOptionsList = rootView.findViewById(id);
      if (purchaseOptionsList == null) {
        break missingId;
      }

      id = R.id.paywall_title;
      View title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // rootView passes through uncast, and the optional helpers go in exactly as found, possibly
      // null.
      return new FragmentPaywallBinding(rootView, bundlesLeftGuideline, bundlesRightGuideline,
          contentCenterBarrier, contentCenterGuideline, contentLeftGuideline,
          contentRightContainer, contentRightGuideline, guideline, binding_bundleContainer,
          closeButton, contentContainer, issueCover, issueDate, issueReleasePeriod, issueSize,
          issueTitle, privacyButton, purchaseOptionsList, title);
    }
    // The message names the last id assigned before the break, in package-qualified form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
