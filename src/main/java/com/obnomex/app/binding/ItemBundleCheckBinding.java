/*
 * Inflates a single list row holding one benefit text under a LinearLayoutCompat root. inflate
 * looks up that text view and either returns a binding holding it or throws with its resource name
 * when it is absent.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import delius.klasing.android.R;

@SuppressWarnings("ALL")
public final class ItemBundleCheckBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView benefitText;

  private ItemBundleCheckBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView benefitText) {
    this.rootView = rootView;
    this.benefitText = benefitText;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBundleCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent gives layout params only. Attaching is separate and requires parent to be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.item_bundle_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    int id;
    missingId: {
      // The one required lookup, so any throw from this method names id/benefit_text.
      id = R.id.benefit_text;
      AppCompatTextView benefitText = (AppCompatTextView) root.findViewById(id);
      if (benefitText == null) {
        break missingId;
      }

      // The row layout's top element must be a LinearLayoutCompat or this cast fails.
      return new ItemBundleCheckBinding((LinearLayoutCompat) root, benefitText);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
