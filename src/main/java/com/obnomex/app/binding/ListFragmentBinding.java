/*
 * Inflates the list layout and exposes its RecyclerView and the text shown when the list is empty.
 * Both views are required, and inflate throws a NullPointerException naming the first one it
 * cannot find.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import delius.klasing.android.R;

/**
 * View binding for {@code fragment_list}.
 */
public final class ListFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the view with id list; the field name differs from the id.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView listEmptyText;

  private ListFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView list,
      @NonNull TextView listEmptyText) {
    this.rootView = rootView;
    this.recyclerView = list;
    this.listEmptyText = listEmptyText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so parent only supplies layout params; addView runs only when
    // attachToParent is true, which then needs a non-null parent.
    View rootView = inflater.inflate(R.layout.fragment_list, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    int id;
    missingId: {
      // The list is checked before the empty text, so if both are missing the message names list.
      id = R.id.list;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.list_emptyText;
      TextView listEmptyText = rootView.findViewById(id);
      if (listEmptyText == null) {
        break missingId;
      }

      return new ListFragmentBinding((ConstraintLayout) rootView, list, listEmptyText);
    }
    // id holds the id that failed the lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
