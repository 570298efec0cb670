/*
 * Binds an existing reader search view to typed fields for its input, clear button and results
 * list. bind treats three IDs as required and throws with the first missing one's resource name.
 * It reads the search icon, overlay and overlay background as optional, so they may be null. The
 * constructor adds one more optional lookup for a back button. The root is kept as a plain View,
 * so this binding works with any root class.
 */
package com.obnomex.app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import delius.klasing.android.R;

@SuppressWarnings("ALL")
public final class ReaderSearchBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final EditText searchEditText;

  @NonNull
  public final ImageView clearButton;

  @NonNull
  public final RecyclerView resultsList;

  /**
   * Nullable because search_overlay_background is looked up without a null check in bind.
   */
  @Nullable
  public final View searchOverlayBackground;

  /** The overlay's back button (reader_search_back_button); null in layouts without one. */
  @Nullable
  public final ImageView searchBackButton;

  /**
   * The EditText, remove icon and RecyclerView are stored under different names: searchEditText,
   * clearButton and resultsList.
   */
  private ReaderSearchBinding(@NonNull View rootView, @NonNull EditText searchInput,
      @NonNull ImageView removeIcon, @Nullable ImageView searchIcon,
      @NonNull RecyclerView recyclerView, @Nullable LinearLayout searchOverlay,
      @Nullable View searchOverlayBackground) {
    this.rootView = rootView;
    this.searchEditText = searchInput;
    this.clearButton = removeIcon;
    this.resultsList = recyclerView;
    this.searchOverlayBackground = searchOverlayBackground;
    // This lookup runs here rather than in bind, and its absence does not throw; the field is
    // simply null when the layout has no such ID.
    this.searchBackButton = rootView.findViewById(R.id.reader_search_back_button);
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Expects an already inflated view; nothing is inflated or attached here.
   */
  @NonNull
  public static ReaderSearchBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.reader_search_input;
      EditText searchInput = (EditText) rootView.findViewById(id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.reader_search_input_remove_icon;
      ImageView removeIcon = (ImageView) rootView.findViewById(id);
      if (removeIcon == null) {
        break missingId;
      }

      // Optional view, may be null
      ImageView searchIcon = (ImageView) rootView.findViewById(R.id.reader_search_input_search_icon);

      // The optional lookups never assign id, so only required IDs reach the throw below.
      id = R.id.reader_search_recycler_view;
      RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // Optional views, may be null
      LinearLayout searchOverlay = (LinearLayout) rootView.findViewById(R.id.search_overlay);
      // findViewById includes rootView itself, so a root carrying this ID would be returned here.
      View searchOverlayBackground = rootView.findViewById(R.id.search_overlay_background);

      // rootView is passed without a cast, so unlike the other bindings any View subclass can
      // serve as the root.
      return new ReaderSearchBinding(rootView, searchInput, removeIcon, searchIcon, recyclerView,
          searchOverlay, searchOverlayBackground);
    }
    // id is one of the three required IDs, e.g. id/reader_search_recycler_view if the results list
    // is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
