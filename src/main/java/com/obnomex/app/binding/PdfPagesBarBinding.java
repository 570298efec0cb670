/*
 * Binds an existing pages-bar view and exposes its inner bar, date and title texts, thumbnail list
 * and close button. bind requires four ids and reports the first missing one by resource name. The
 * constructor then looks up the close button separately. thumbsContainer is the root itself, so it
 * and getRoot() return the same object.
 */
package com.obnomex.app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import delius.klasing.android.R;

import java.util.Objects;

public final class PdfPagesBarBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout pagesBar;

  @NonNull
  public final TextView pagesDate;

  @NonNull
  public final ConstraintLayout thumbsContainer;

  @NonNull
  public final RecyclerView thumbsList;

  @NonNull
  public final TextView pagesTitle;

  /** The strip's close button (pdf_pages_close_button). */
  @NonNull
  public final ImageView closeButton;

  private PdfPagesBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout pagesBar, @NonNull TextView pagesDate,
      @NonNull ConstraintLayout pagesContainer, @NonNull RecyclerView pagesRecycler,
      @NonNull TextView pagesTitle) {
    this.rootView = rootView;
    this.pagesBar = pagesBar;
    this.pagesDate = pagesDate;
    this.thumbsContainer = pagesContainer;
    this.thumbsList = pagesRecycler;
    this.pagesTitle = pagesTitle;
    // This lookup runs after bind's checks have passed, so a missing close button surfaces here as
    // a NullPointerException. Its message carries the bare id name rather than the
    // package-qualified name used by bind.
    this.closeButton = Objects.requireNonNull(rootView.findViewById(R.id.pdf_pages_close_button),
        "Missing required view with ID: pdf_pages_close_button");
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfPagesBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pdf_pages_bar;
      ConstraintLayout pagesBar = rootView.findViewById(id);
      if (pagesBar == null) {
        break missingId;
      }

      id = R.id.pdf_pages_date;
      TextView pagesDate = rootView.findViewById(id);
      if (pagesDate == null) {
        break missingId;
      }

      // The root layout itself serves as the pages container
      ConstraintLayout pagesContainer = (ConstraintLayout) rootView;

      // The root cast above runs before this lookup, so a root that is not a ConstraintLayout
      // throws ClassCastException even if later ids are also missing.
      id = R.id.pdf_pages_recycler_view;
      RecyclerView pagesRecycler = rootView.findViewById(id);
      if (pagesRecycler == null) {
        break missingId;
      }

      id = R.id.pdf_pages_title;
      TextView pagesTitle = rootView.findViewById(id);
      if (pagesTitle == null) {
        break missingId;
      }

      return new PdfPagesBarBinding((ConstraintLayout) rootView, pagesBar, pagesDate,
          pagesContainer, pagesRecycler, pagesTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
