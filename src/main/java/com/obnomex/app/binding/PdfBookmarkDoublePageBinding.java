/*
 * Binds an already-inflated double-page bookmark view and exposes its left and right image
 * buttons. bind does no inflating. It searches under the given view, requires all three ids
 * including guideline2, and casts the given view to ConstraintLayout.
 */
package com.obnomex.app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import delius.klasing.android.R;

public final class PdfBookmarkDoublePageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView doublePageLeftButton;

  @NonNull
  public final AppCompatImageView doublePageRightButton;

  private PdfBookmarkDoublePageBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline2, @NonNull AppCompatImageView doublePageLeftButton,
      @NonNull AppCompatImageView doublePageRightButton) {
    this.rootView = rootView;
    this.doublePageLeftButton = doublePageLeftButton;
    this.doublePageRightButton = doublePageRightButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfBookmarkDoublePageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.guideline2;
      Guideline guideline2 = rootView.findViewById(id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.pdf_bookmark_double_page_left_btn;
      AppCompatImageView doublePageLeftButton = rootView.findViewById(id);
      if (doublePageLeftButton == null) {
        break missingId;
      }

      id = R.id.pdf_bookmark_double_page_right_btn;
      AppCompatImageView doublePageRightButton = rootView.findViewById(id);
      if (doublePageRightButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout; it runs only
      // after the three lookups succeed.
      return new PdfBookmarkDoublePageBinding((ConstraintLayout) rootView, guideline2,
          doublePageLeftButton, doublePageRightButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
