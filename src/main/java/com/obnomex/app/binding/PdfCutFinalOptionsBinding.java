/*
 * Checks an existing view for the final cut options' action menu and container, then casts the
 * view to FrameLayout. The object returned by bind keeps no view references, so a call acts as a
 * check that throws on a missing id or a wrong root type.
 */
package com.obnomex.app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ActionMenuView;

import delius.klasing.android.R;

public final class PdfCutFinalOptionsBinding {
  private PdfCutFinalOptionsBinding(@NonNull FrameLayout rootView,
      @NonNull ActionMenuView pdfCutFinalOptsActionMenu, @NonNull FrameLayout pdfCutFinalOptsContainer) {
  }

  @NonNull
  public static PdfCutFinalOptionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pdfCutFinalOptsActionMenu;
      ActionMenuView pdfCutFinalOptsActionMenu = rootView.findViewById(id);
      if (pdfCutFinalOptsActionMenu == null) {
        break missingId;
      }

      // The container is checked after the menu, so if both are absent only
      // pdfCutFinalOptsActionMenu is reported.
      id = R.id.pdfCutFinalOptsContainer;
      FrameLayout pdfCutFinalOptsContainer = rootView.findViewById(id);
      if (pdfCutFinalOptsContainer == null) {
        break missingId;
      }

      return new PdfCutFinalOptionsBinding((FrameLayout) rootView, pdfCutFinalOptsActionMenu,
          pdfCutFinalOptsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
