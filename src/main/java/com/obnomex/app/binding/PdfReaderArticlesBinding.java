/*
 * Binds an existing article list view and exposes its header text and article RecyclerView. bind
 * checks the header before the recycler, so a view missing both reports
 * pdf_reader_articles_header. It casts the root to NestedScrollView only after both views are
 * found.
 */
package com.obnomex.app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import delius.klasing.android.R;

public final class PdfReaderArticlesBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final RecyclerView articlesRecycler;

  @NonNull
  public final TextView header;

  /**
   * Takes the recycler before the header, the reverse of the lookup order in bind.
   */
  private PdfReaderArticlesBinding(@NonNull NestedScrollView rootView,
      @NonNull RecyclerView articlesRecycler, @NonNull TextView header) {
    this.rootView = rootView;
    this.articlesRecycler = articlesRecycler;
    this.header = header;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfReaderArticlesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pdf_reader_articles_header;
      TextView header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      id = R.id.pdf_reader_articles_recycler;
      RecyclerView articlesRecycler = rootView.findViewById(id);
      if (articlesRecycler == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given view is not a NestedScrollView.
      return new PdfReaderArticlesBinding((NestedScrollView) rootView, articlesRecycler, header);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
