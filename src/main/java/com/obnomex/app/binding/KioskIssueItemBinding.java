/*
 * Inflates the item_kiosk_issue layout and checks by ID for the cover, download icon, download
 * progress indicator, download size text and name label. It exposes the cover as a public field
 * and the root ConstraintLayout through getRoot. inflate walks the five IDs in order and throws a
 * NullPointerException naming the first one missing, so returning normally means all five were
 * found.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import delius.klasing.android.R;

public final class KioskIssueItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView cover;

  private KioskIssueItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView cover, @NonNull AppCompatImageView downloadIcon,
      @NonNull LinearProgressIndicator downloadProgress,
      @NonNull AppCompatTextView downloadSizeText, @NonNull AppCompatTextView nameLabel) {
    this.rootView = rootView;
    this.cover = cover;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KioskIssueItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_kiosk_issue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    int id;
    // A break from this labeled block skips the return and falls to the throw, with id holding the
    // last ID tried: R.id.issue_downloadSizeText, for example, when only that text view is absent.
    missingId: {
      id = R.id.issue_cover;
      AppCompatImageView cover = (AppCompatImageView) root.findViewById(id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.issue_downloadIcon;
      AppCompatImageView downloadIcon = (AppCompatImageView) root.findViewById(id);
      if (downloadIcon == null) {
        break missingId;
      }

      id = R.id.issue_downloadProgress;
      LinearProgressIndicator downloadProgress = (LinearProgressIndicator) root.findViewById(id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.issue_downloadSizeText;
      AppCompatTextView downloadSizeText = (AppCompatTextView) root.findViewById(id);
      if (downloadSizeText == null) {
        break missingId;
      }

      id = R.id.issue_nameLabel;
      AppCompatTextView nameLabel = (AppCompatTextView) root.findViewById(id);
      if (nameLabel == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout as the layout's top element, otherwise it throws
      // ClassCastException.
      return new KioskIssueItemBinding((ConstraintLayout) root, cover, downloadIcon,
          downloadProgress, downloadSizeText, nameLabel);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
