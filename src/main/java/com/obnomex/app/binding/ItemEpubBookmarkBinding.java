/*
 * Inflates a bookmark list row and exposes its titles, cover image, description, remove button and
 * divider. inflate looks up the required views in order, but uses the root itself as the item
 * layout instead of finding it by ID. Any null lookup breaks to a throw that names the failing
 * resource, and a complete pass builds the binding.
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

@SuppressWarnings("ALL")
public final class ItemEpubBookmarkBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView bookTitle;

  /**
   * Refers to the same object as rootView, because inflate passes the cast root for both, so
   * itemLayout and getRoot() return one ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final AppCompatTextView chapterTitle;

  @NonNull
  public final AppCompatImageView cover;

  @NonNull
  public final AppCompatTextView description;

  @NonNull
  public final AppCompatTextView removeButton;

  /**
   * Typed as plain View, so no cast is involved and any view class under R.id.divider is accepted.
   */
  @NonNull
  public final View divider;

  /**
   * Private; the extra LinearLayoutCompat argument comes from the bookmark_content lookup, which
   * must succeed before this is called.
   */
  private ItemEpubBookmarkBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView bookTitle, @NonNull ConstraintLayout itemLayout,
      @NonNull AppCompatTextView chapterTitle, @NonNull LinearLayoutCompat content,
      @NonNull AppCompatImageView cover, @NonNull AppCompatTextView description,
      @NonNull AppCompatTextView removeButton, @NonNull View divider) {
    this.rootView = rootView;
    this.bookTitle = bookTitle;
    this.itemLayout = itemLayout;
    this.chapterTitle = chapterTitle;
    this.cover = cover;
    this.description = description;
    this.removeButton = removeButton;
    this.divider = divider;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpubBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only sets layout params; addView below attaches when asked and requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_epub_bookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    int id;
    missingId: {
      id = R.id.bookmark_bookTitle;
      AppCompatTextView bookTitle = (AppCompatTextView) root.findViewById(id);
      if (bookTitle == null) {
        break missingId;
      }

      // No lookup and no assignment to id here: the root itself is cast, so a non-ConstraintLayout
      // root throws ClassCastException after bookTitle was found.
      ConstraintLayout itemLayout = (ConstraintLayout) root;

      id = R.id.bookmark_chapterTitle;
      AppCompatTextView chapterTitle = (AppCompatTextView) root.findViewById(id);
      if (chapterTitle == null) {
        break missingId;
      }

      // bookmark_content is required; a row layout without it makes inflate throw even though the
      // other views exist.
      id = R.id.bookmark_content;
      LinearLayoutCompat content = (LinearLayoutCompat) root.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.bookmark_cover;
      AppCompatImageView cover = (AppCompatImageView) root.findViewById(id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.bookmark_description;
      AppCompatTextView description = (AppCompatTextView) root.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.bookmark_removeButton;
      AppCompatTextView removeButton = (AppCompatTextView) root.findViewById(id);
      if (removeButton == null) {
        break missingId;
      }

      // R.id.divider is a shared, generic ID, and findViewById returns the first match searching
      // from root downward.
      id = R.id.divider;
      View divider = root.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      // itemLayout appears twice because the root serves both as the binding's root and as its
      // item layout field.
      return new ItemEpubBookmarkBinding(itemLayout, bookTitle, itemLayout,
          chapterTitle, content, cover, description, removeButton, divider);
    }
    // id is still the last ID assigned, e.g. id/bookmark_cover if the cover is absent.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
