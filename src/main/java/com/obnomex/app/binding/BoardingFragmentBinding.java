/*
 * Inflates the boarding screen layout and gathers its cover images, cover containers and the
 * nested buttons binding into one object. inflate looks up each view in turn inside a labeled
 * block and records the current id. A missing required view breaks out, and the exception then
 * names that id. The included buttons view gets its own binding through
 * BoardingButtonsBinding.bind, so its children are checked by that class. Views that are looked up
 * without a check may be null and are annotated @Nullable.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import delius.klasing.android.R;

/**
 * View binding for {@code fragment_boarding}.
 */
public final class BoardingFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding for the included boarding_buttons view, built by BoardingButtonsBinding.bind
   * during inflate.
   */
  @NonNull
  public final BoardingButtonsBinding boardingButtons;

  @Nullable
  public final View buttonsBackground;

  @Nullable
  public final ImageView cover10;

  @Nullable
  public final ImageView cover9;

  @Nullable
  public final ConstraintLayout leftBottomCovers;

  /**
   * The only cover container that inflate checks for null; the other three containers can be null.
   */
  @NonNull
  public final ConstraintLayout leftCovers;

  @Nullable
  public final ConstraintLayout rightBottomCovers;

  @Nullable
  public final ConstraintLayout rightCovers;

  private BoardingFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull BoardingButtonsBinding boardingButtons, @Nullable View buttonsBackground,
      @NonNull ImageView cover1, @Nullable ImageView cover10, @NonNull ImageView cover2,
      @NonNull ImageView cover3, @NonNull ImageView cover4, @NonNull ImageView cover5,
      @NonNull ImageView cover6, @Nullable ImageView cover7, @Nullable ImageView cover8,
      @Nullable ImageView cover9, @Nullable ConstraintLayout leftBottomCovers,
      @NonNull ConstraintLayout leftCovers, @Nullable ConstraintLayout rightBottomCovers,
      @Nullable ConstraintLayout rightCovers) {
    this.rootView = rootView;
    this.boardingButtons = boardingButtons;
    this.buttonsBackground = buttonsBackground;
    this.cover10 = cover10;
    this.cover9 = cover9;
    this.leftBottomCovers = leftBottomCovers;
    this.leftCovers = leftCovers;
    this.rightBottomCovers = rightBottomCovers;
    this.rightCovers = rightCovers;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BoardingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps the view detached while still using parent for layout params;
    // addView then attaches it only when attachToParent is true, and a null parent is not allowed
    // in that case.
    View rootView = inflater.inflate(R.layout.fragment_boarding, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    // Holds the id of the current lookup, so after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.boarding_buttons;
      View boardingButtons = rootView.findViewById(id);
      if (boardingButtons == null) {
        break missingId;
      }
      // bind throws its own NullPointerException when a child of the included view is missing, so
      // the message then names that child, not boarding_buttons.
      BoardingButtonsBinding binding_boardingButtons = BoardingButtonsBinding.bind(boardingButtons);

      // Optional: no null check, so a missing boarding_buttons_bg gives null.
      id = R.id.boarding_buttons_bg;
      View buttonsBackground = rootView.findViewById(id);

      // boarding_cover_1 to boarding_cover_6 are required; boarding_cover_7 to boarding_cover_10
      // are looked up without a check.
      id = R.id.boarding_cover_1;
      ImageView cover1 = rootView.findViewById(id);
      if (cover1 == null) {
        break missingId;
      }

      id = R.id.boarding_cover_10;
      ImageView cover10 = rootView.findViewById(id);

      id = R.id.boarding_cover_2;
      ImageView cover2 = rootView.findViewById(id);
      if (cover2 == null) {
        break missingId;
      }

      id = R.id.boarding_cover_3;
      ImageView cover3 = rootView.findViewById(id);
      if (cover3 == null) {
        break missingId;
      }

      id = R.id.boarding_cover_4;
      ImageView cover4 = rootView.findViewById(id);
      if (cover4 == null) {
        break missingId;
      }

      id = R.id.boarding_cover_5;
      ImageView cover5 = rootView.findViewById(id);
      if (cover5 == null) {
        break missingId;
      }

      id = R.id.boarding_cover_6;
      ImageView cover6 = rootView.findViewById(id);
      if (cover6 == null) {
        break missingId;
      }

      id = R.id.boarding_cover_7;
      ImageView cover7 = rootView.findViewById(id);

      id = R.id.boarding_cover_8;
      ImageView cover8 = rootView.findViewById(id);

      id = R.id.boarding_cover_9;
      ImageView cover9 = rootView.findViewById(id);

      id = R.id.boarding_left_bottom_covers;
      ConstraintLayout leftBottomCovers = rootView.findViewById(id);

      id = R.id.boarding_left_covers;
      ConstraintLayout leftCovers = rootView.findViewById(id);
      if (leftCovers == null) {
        break missingId;
      }

      id = R.id.boarding_right_bottom_covers;
      ConstraintLayout rightBottomCovers = rootView.findViewById(id);

      id = R.id.boarding_right_covers;
      ConstraintLayout rightCovers = rootView.findViewById(id);

      return new BoardingFragmentBinding((ConstraintLayout) rootView, binding_boardingButtons,
          buttonsBackground, cover1, cover10, cover2, cover3, cover4, cover5, cover6, cover7, cover8,
          cover9, leftBottomCovers, leftCovers, rightBottomCovers, rightCovers);
    }
    // Reached only through a break; id still holds the last required id looked up, which is the
    // missing one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
