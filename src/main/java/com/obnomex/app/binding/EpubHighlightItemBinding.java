/*
 * Inflates the item_epub_highlight layout and binds its child views by ID into public final
 * fields. The constructor is private, so inflate is the way to get an instance. It inflates the
 * layout, optionally attaches it to the parent, and looks each ID up in a fixed order. It then
 * either builds the holder or throws a NullPointerException naming the first ID it could not find.
 * getRoot returns the top ConstraintLayout, which is the same object as container.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import delius.klasing.android.R;

public final class EpubHighlightItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatTextView bookTitle;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatImageView cover;

  @NonNull
  public final AppCompatTextView note;

  @NonNull
  public final AppCompatTextView removeButton;

  @NonNull
  public final AppCompatTextView title;

  private EpubHighlightItemBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull AppCompatTextView bookTitle, @NonNull ConstraintLayout container,
      @NonNull LinearLayoutCompat content, @NonNull AppCompatImageView cover,
      @NonNull AppCompatTextView note, @NonNull AppCompatTextView removeButton,
      @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.divider = divider;
    this.bookTitle = bookTitle;
    this.container = container;
    this.cover = cover;
    this.note = note;
    this.removeButton = removeButton;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EpubHighlightItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot as false still lets a non-null parent supply layout params, and makes
    // inflate return the inflated view itself rather than the parent, which the cast to
    // ConstraintLayout below depends on.
    View root = inflater.inflate(R.layout.item_epub_highlight, parent, false);
    if (attachToParent) {
      // Callers setting attachToParent must pass a non-null parent.
      parent.addView(root);
    }
    int id;
    // Each failed lookup breaks out of this labeled block, past the return, to the throw below.
    // Because id is set before every lookup, it then holds the missing ID: with highlight_cover
    // absent, for example, id equals R.id.highlight_cover.
    missingId: {
      id = R.id.divider;
      View divider = root.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.highlight_bookTitle;
      AppCompatTextView bookTitle = (AppCompatTextView) root.findViewById(id);
      if (bookTitle == null) {
        break missingId;
      }

      // The root doubles as container; this cast throws ClassCastException unless the layout's top
      // element is a ConstraintLayout.
      ConstraintLayout container = (ConstraintLayout) root;

      id = R.id.highlight_content;
      LinearLayoutCompat content = (LinearLayoutCompat) root.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.highlight_cover;
      AppCompatImageView cover = (AppCompatImageView) root.findViewById(id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.highlight_note;
      AppCompatTextView note = (AppCompatTextView) root.findViewById(id);
      if (note == null) {
        break missingId;
      }

      id = R.id.highlight_removeButton;
      AppCompatTextView removeButton = (AppCompatTextView) root.findViewById(id);
      if (removeButton == null) {
        break missingId;
      }

      id = R.id.highlight_title;
      AppCompatTextView title = (AppCompatTextView) root.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new EpubHighlightItemBinding(container, divider, bookTitle,
          container, content, cover, note, removeButton, title);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
