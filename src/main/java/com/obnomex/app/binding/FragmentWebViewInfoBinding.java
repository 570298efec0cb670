/*
 * Inflates an info screen made of a back button and a WebView under a LinearLayoutCompat root, and
 * returns them as typed fields. inflate optionally attaches the view, then requires both IDs in
 * order. It throws with the resource name of whichever one is absent first.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import delius.klasing.android.R;

@SuppressWarnings("ALL")
public final class FragmentWebViewInfoBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView backButton;

  @NonNull
  public final WebView webView;

  private FragmentWebViewInfoBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView backButton, @NonNull WebView webView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.webView = webView;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebViewInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params; a requested attach happens
    // next and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_web_view_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    int id;
    missingId: {
      id = R.id.info_backButton;
      AppCompatTextView backButton = (AppCompatTextView) root.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.info_webView;
      // Cast to WebView; if the layout uses a different class under info_webView, this throws
      // ClassCastException instead of the missing-ID message.
      WebView webView = (WebView) root.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      // Root must be a LinearLayoutCompat for this cast to succeed.
      return new FragmentWebViewInfoBinding((LinearLayoutCompat) root, backButton, webView);
    }
    // id is still the ID whose lookup returned null, so the message names that view, e.g.
    // id/info_backButton.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
