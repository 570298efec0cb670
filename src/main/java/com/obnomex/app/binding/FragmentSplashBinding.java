/*
 * Inflates the splash layout and wraps its ConstraintLayout root. inflate first confirms that a
 * guideline, a logo image and a title text exist, checked in that order. A missing one makes it
 * throw with that view's resource name; otherwise it returns a binding whose getRoot gives the
 * inflated root.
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
import androidx.constraintlayout.widget.Guideline;

import delius.klasing.android.R;

@SuppressWarnings("ALL")
public final class FragmentSplashBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Private; reached only from inflate once the guideline, logo and title were all found.
   */
  private FragmentSplashBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline,
      @NonNull AppCompatImageView logo, @NonNull TextView title) {
    this.rootView = rootView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching happens below via addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    int id;
    missingId: {
      // R.id.guideline is a generic ID, and findViewById returns the first match searching from
      // root downward. A view with this ID that sits before the real guideline would be found
      // instead.
      id = R.id.guideline;
      Guideline guideline = (Guideline) root.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.splash_logo;
      AppCompatImageView logo = (AppCompatImageView) root.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.splash_title;
      TextView title = (TextView) root.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the splash layout's top element to be a ConstraintLayout.
      return new FragmentSplashBinding((ConstraintLayout) root, guideline, logo, title);
    }
    // Resolves the failed ID to its resource name, e.g. a message ending in id/splash_title when
    // only the title is missing.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
