/*
 * Inflates the kiosk layout, whose root must be a CoordinatorLayout, and exposes the divider, the
 * search button and the swim lanes list. inflate checks each required view in order inside a
 * labeled block. The first one missing is named in a NullPointerException.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import delius.klasing.android.R;

/**
 * View binding for {@code fragment_kiosk}.
 */
public final class KioskFragmentBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatImageView searchButton;

  @NonNull
  public final RecyclerView swimLanes;

  /**
   * Both rootView and kioskCoordinatorLayout receive the same object from inflate.
   */
  private KioskFragmentBinding(@NonNull CoordinatorLayout rootView, @NonNull View divider,
      @NonNull AppBarLayout appBarLayout, @NonNull CoordinatorLayout kioskCoordinatorLayout,
      @NonNull AppCompatImageView searchButton, @NonNull RecyclerView swimLanes) {
    this.rootView = rootView;
    this.divider = divider;
    this.searchButton = searchButton;
    this.swimLanes = swimLanes;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KioskFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached with parent only supplying layout params; when attachToParent is true,
    // parent must be non-null for addView.
    View rootView = inflater.inflate(R.layout.fragment_kiosk, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    int id;
    missingId: {
      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.kiosk_appBarLayout;
      // kiosk_appBarLayout is required, and its absence breaks out like any other missing view.
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      // The root itself serves as the coordinator layout, so there is no lookup or check. The cast
      // throws ClassCastException if the layout root is not a CoordinatorLayout, and it runs only
      // after the divider and app bar were found.
      CoordinatorLayout kioskCoordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.search_button;
      AppCompatImageView searchButton = rootView.findViewById(id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.swimLanesList;
      RecyclerView swimLanes = rootView.findViewById(id);
      if (swimLanes == null) {
        break missingId;
      }

      return new KioskFragmentBinding(kioskCoordinatorLayout, divider, appBarLayout,
          kioskCoordinatorLayout, searchButton, swimLanes);
    }
    // id holds whichever required id was looked up last before the break, which is the missing
    // one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
