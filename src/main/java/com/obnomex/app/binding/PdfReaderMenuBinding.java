/*
 * Binds the PDF reader's menu bar to typed fields for its back, bookmark, search and share buttons
 * and their container. bind works on a view that already exists and does no inflating or
 * attaching. It checks five IDs in order and returns a binding, or throws with the resource name
 * of the first one missing.
 */
package com.obnomex.app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import delius.klasing.android.R;

@SuppressWarnings("ALL")
public final class PdfReaderMenuBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView pdfReaderButtonBookmark;

  @NonNull
  public final ImageView searchButton;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final LinearLayout menuContainer;

  /**
   * Private; the bookmarkButton parameter is stored as pdfReaderButtonBookmark, so the names
   * differ while the value comes from R.id.pdf_reader_button_bookmark.
   */
  private PdfReaderMenuBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backButton,
      @NonNull ImageView bookmarkButton, @NonNull ImageView searchButton,
      @NonNull ImageView shareButton, @NonNull LinearLayout menuContainer) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.pdfReaderButtonBookmark = bookmarkButton;
    this.searchButton = searchButton;
    this.shareButton = shareButton;
    this.menuContainer = menuContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must already contain the menu views, and its own class must be ConstraintLayout for
   * the final cast to work.
   */
  @NonNull
  public static PdfReaderMenuBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pdf_reader_button_back;
      ImageView backButton = (ImageView) rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.pdf_reader_button_bookmark;
      ImageView bookmarkButton = (ImageView) rootView.findViewById(id);
      if (bookmarkButton == null) {
        break missingId;
      }

      id = R.id.pdf_reader_button_search;
      ImageView searchButton = (ImageView) rootView.findViewById(id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.pdf_reader_button_share;
      ImageView shareButton = (ImageView) rootView.findViewById(id);
      if (shareButton == null) {
        break missingId;
      }

      // The container is looked up as LinearLayout; a different class under reader_menu_container
      // fails the cast rather than the null check.
      id = R.id.reader_menu_container;
      LinearLayout menuContainer = (LinearLayout) rootView.findViewById(id);
      if (menuContainer == null) {
        break missingId;
      }

      // Reached only after all five lookups returned non-null; rootView itself is cast to the
      // binding's root type.
      return new PdfReaderMenuBinding((ConstraintLayout) rootView, backButton, bookmarkButton,
          searchButton, shareButton, menuContainer);
    }
    // Names the missing view by resource, e.g. id/pdf_reader_button_share when only the share
    // button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
