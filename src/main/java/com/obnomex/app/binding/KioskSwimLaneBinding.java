/*
 * Inflates the item_kiosk_swim_lane layout and wraps its root ConstraintLayout, returned by
 * getRoot. It first confirms by ID that a RecyclerView (swimLane_list) and a title text view
 * (swimLane_title) are present. inflate throws a NullPointerException naming the first of the two
 * IDs it fails to find.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import delius.klasing.android.R;

public final class KioskSwimLaneBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private KioskSwimLaneBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView swimLaneList, @NonNull AppCompatTextView swimLaneTitle) {
    this.rootView = rootView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KioskSwimLaneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets matching layout params, but attaching is left to
    // addView below when attachToParent is set, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.item_kiosk_swim_lane, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    int id;
    missingId: {
      id = R.id.swimLane_list;
      RecyclerView swimLaneList = (RecyclerView) root.findViewById(id);
      if (swimLaneList == null) {
        break missingId;
      }

      id = R.id.swimLane_title;
      AppCompatTextView swimLaneTitle = (AppCompatTextView) root.findViewById(id);
      if (swimLaneTitle == null) {
        break missingId;
      }

      return new KioskSwimLaneBinding((ConstraintLayout) root, swimLaneList, swimLaneTitle);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
