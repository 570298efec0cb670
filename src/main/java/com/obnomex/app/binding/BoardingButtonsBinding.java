/*
 * Binds the four text views of the boarding buttons view that a caller has already inflated,
 * throwing NullPointerException that names the first one missing. Only the close and login buttons
 * are kept as fields.
 */
package com.obnomex.app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import delius.klasing.android.R;

/**
 * View binding for the {@code boarding_buttons} view.
 */
public final class BoardingButtonsBinding {
  public final TextView closeButton;

  public final TextView loginButton;

  private BoardingButtonsBinding(ConstraintLayout rootView,
      TextView closeButton, TextView description, TextView loginButton, TextView title) {
    this.closeButton = closeButton;
    this.loginButton = loginButton;
  }

  /**
   * rootView is the view the caller found under boarding_buttons (see
   * BoardingFragmentBinding.inflate). Lookups run in the order written, and the first missing one
   * decides the id in the exception message. The final cast requires that view to be a
   * ConstraintLayout.
   */
  public static BoardingButtonsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.boarding_close_btn;
      TextView closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.boarding_description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.boarding_login_btn;
      TextView loginButton = rootView.findViewById(id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.boarding_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new BoardingButtonsBinding((ConstraintLayout) rootView, closeButton, description,
          loginButton, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
