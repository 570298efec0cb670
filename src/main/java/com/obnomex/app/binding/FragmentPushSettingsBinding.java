/*
 * Inflates the push settings screen and returns typed references to its back button and two
 * switches, sparing callers repeated findViewById calls. inflate is the only way to get an
 * instance: it inflates the layout, optionally attaches it, then looks up each required ID in a
 * fixed order. It either builds the binding or throws, naming the first view it could not find.
 * getRoot hands back the same top-level NestedScrollView that inflate created.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import delius.klasing.android.R;

@SuppressWarnings("ALL")
public final class FragmentPushSettingsBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AppCompatTextView backButton;

  @NonNull
  public final SwitchMaterial newIssuesSwitch;

  @NonNull
  public final SwitchMaterial p4pAnalyticsSwitch;

  private FragmentPushSettingsBinding(@NonNull NestedScrollView rootView,
      @NonNull AppCompatTextView backButton, @NonNull SwitchMaterial newIssuesSwitch,
      @NonNull SwitchMaterial p4pAnalyticsSwitch) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.newIssuesSwitch = newIssuesSwitch;
    this.p4pAnalyticsSwitch = p4pAnalyticsSwitch;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPushSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // without adding the view. Attaching is done separately below, so the lookups run on root in
    // both cases.
    View root = inflater.inflate(R.layout.fragment_push_settings, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // id holds the ID of the lookup currently being tried, so after a break it still names the
    // view that was not found.
    int id;
    missingId: {
      id = R.id.push_backButton;
      AppCompatTextView backButton = (AppCompatTextView) root.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.push_newIssuesSwitch;
      SwitchMaterial newIssuesSwitch = (SwitchMaterial) root.findViewById(id);
      if (newIssuesSwitch == null) {
        break missingId;
      }

      id = R.id.push_p4pAnalyticsSwitch;
      SwitchMaterial p4pAnalyticsSwitch = (SwitchMaterial) root.findViewById(id);
      if (p4pAnalyticsSwitch == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a NestedScrollView; any other root class
      // raises ClassCastException here instead of the missing-ID message.
      return new FragmentPushSettingsBinding((NestedScrollView) root, backButton,
          newIssuesSwitch, p4pAnalyticsSwitch);
    }
    // getResourceName turns the numeric ID into package:type/entry form, so a missing switch gives
    // a message ending in id/push_newIssuesSwitch.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
