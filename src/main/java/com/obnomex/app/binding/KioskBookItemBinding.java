/*
 * Inflates the item_kiosk_book layout and binds its views by ID, keeping the position label, title
 * and cover as public fields beside the root returned by getRoot. inflate optionally attaches the
 * layout to the parent and checks the four IDs in order. It throws a NullPointerException naming
 * the first ID that is absent, so a normal return means every checked view was found.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import delius.klasing.android.R;

public final class KioskBookItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView position;

  @NonNull
  public final TextView title;

  @NonNull
  public final AppCompatImageView cover;

  private KioskBookItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView position,
      @NonNull TextView title, @NonNull AppCompatImageView cover,
      @NonNull LinearProgressIndicator downloadProgress) {
    this.rootView = rootView;
    this.position = position;
    this.title = title;
    this.cover = cover;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KioskBookItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_kiosk_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    int id;
    missingId: {
      id = R.id.book_position;
      // These casts throw ClassCastException when a found view is not of the declared type; only
      // an absent ID takes the null path.
      TextView position = (TextView) root.findViewById(id);
      if (position == null) {
        break missingId;
      }

      id = R.id.book_title;
      TextView title = (TextView) root.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.issue_cover;
      AppCompatImageView cover = (AppCompatImageView) root.findViewById(id);
      if (cover == null) {
        break missingId;
      }

      // The progress indicator is looked up last, so its ID is reported only when the three views
      // before it were all found.
      id = R.id.issue_downloadProgress;
      LinearProgressIndicator downloadProgress = (LinearProgressIndicator) root.findViewById(id);
      if (downloadProgress == null) {
        break missingId;
      }

      return new KioskBookItemBinding((ConstraintLayout) root, position, title, cover,
          downloadProgress);
    }
    // Resolves the ID left in id by the failed lookup to its resource name for the exception
    // message.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
