/*
 * Binds an existing double-page share view to typed left and right buttons. bind needs a guideline
 * and both buttons present under a ConstraintLayout root. It checks them in that order and throws
 * with the resource name of the first one missing.
 */
package com.obnomex.app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import delius.klasing.android.R;

@SuppressWarnings("ALL")
public final class PdfShareDoublePageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView leftButton;

  @NonNull
  public final AppCompatImageView rightButton;

  /**
   * Private; bind calls it only after guideline2 and both buttons were found.
   */
  private PdfShareDoublePageBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline,
      @NonNull AppCompatImageView leftButton, @NonNull AppCompatImageView rightButton) {
    this.rootView = rootView;
    this.leftButton = leftButton;
    this.rightButton = rightButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Works on an already inflated view; nothing is inflated or attached here.
   */
  @NonNull
  public static PdfShareDoublePageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // guideline2 is required even though it is only positional; a layout without it fails before
      // the buttons are checked.
      id = R.id.guideline2;
      Guideline guideline = (Guideline) rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      // The two button IDs are distinct, so left and right cannot resolve to the same view.
      id = R.id.pdf_share_double_page_left_btn;
      AppCompatImageView leftButton = (AppCompatImageView) rootView.findViewById(id);
      if (leftButton == null) {
        break missingId;
      }

      id = R.id.pdf_share_double_page_right_btn;
      AppCompatImageView rightButton = (AppCompatImageView) rootView.findViewById(id);
      if (rightButton == null) {
        break missingId;
      }

      // The root cast needs rootView itself to be a ConstraintLayout.
      return new PdfShareDoublePageBinding((ConstraintLayout) rootView, guideline, leftButton,
          rightButton);
    }
    // id holds the failed lookup's ID, e.g. id/pdf_share_double_page_right_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
