/*
 * Inflates the info popup and resolves its back button and web view. It throws a
 * NullPointerException naming the first of the two ids that is missing. The root is kept as a
 * plain View with no cast.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import delius.klasing.android.R;

public final class FragmentPopupWebViewInfoBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatTextView backButton;

  @NonNull
  public final WebView webView;

  private FragmentPopupWebViewInfoBinding(@NonNull View rootView,
      @NonNull AppCompatTextView backButton, @NonNull WebView webView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.webView = webView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPopupWebViewInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params; attaching happens next and needs a non-null parent
    // when attachToParent is true.
    View rootView = inflater.inflate(R.layout.fragment_popup_web_view_info, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    int id;
    missingId: {
      // The back button is checked first, so if both views are missing the message names
      // info_backButton.
      id = R.id.info_backButton;
      AppCompatTextView backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.info_webView;
      WebView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      return new FragmentPopupWebViewInfoBinding(rootView, backButton, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
