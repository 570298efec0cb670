/*
 * Inflates the login form layout, whose root is a NestedScrollView, and exposes the email and
 * password inputs, the buttons and the progress indicator. inflate looks up eleven views in order
 * inside a labeled block, and every one is required. The first absent view ends the block, and its
 * id, recorded in id, is named in the NullPointerException. The root is cast to NestedScrollView
 * only after every lookup has succeeded.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import delius.klasing.android.R;

/**
 * View binding for {@code fragment_login}.
 */
public final class LoginFragmentBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Holds the view with id focusable_view; it is required like every other view in this binding.
   */
  @NonNull
  public final View focusableView;

  @NonNull
  public final AppCompatTextView backButton;

  @NonNull
  public final AppCompatButton loginButton;

  @NonNull
  public final LinearLayoutCompat contentLayout;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextView forgotPassword;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final CircularProgressIndicator progress;

  @NonNull
  public final AppCompatImageView showHidePasswordButton;

  /**
   * Two TextInputEditText and two TextInputLayout parameters sit side by side, so swapped
   * arguments would compile; keep the order in step with the call in inflate.
   */
  private LoginFragmentBinding(@NonNull NestedScrollView rootView, @NonNull View focusableView,
      @NonNull AppCompatTextView backButton, @NonNull AppCompatButton loginButton,
      @NonNull LinearLayoutCompat contentLayout, @NonNull TextInputEditText emailInput,
      @NonNull TextInputLayout emailLayout, @NonNull TextView forgotPassword,
      @NonNull TextInputEditText passwordInput, @NonNull TextInputLayout passwordLayout,
      @NonNull CircularProgressIndicator progress,
      @NonNull AppCompatImageView showHidePasswordButton) {
    this.rootView = rootView;
    this.focusableView = focusableView;
    this.backButton = backButton;
    this.loginButton = loginButton;
    this.contentLayout = contentLayout;
    this.emailInput = emailInput;
    this.forgotPassword = forgotPassword;
    this.passwordInput = passwordInput;
    this.progress = progress;
    this.showHidePasswordButton = showHidePasswordButton;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps the view detached while parent supplies layout params; addView
    // attaches it only when attachToParent is true, and parent must then be non-null.
    View rootView = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    // Updated before each lookup, so after a break it names the view that was not found.
    int id;
    missingId: {
      id = R.id.focusable_view;
      View focusableView = rootView.findViewById(id);
      if (focusableView == null) {
        break missingId;
      }

      id = R.id.login_backButton;
      AppCompatTextView backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.login_button;
      AppCompatButton loginButton = rootView.findViewById(id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_contentLayout;
      LinearLayoutCompat contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.login_email_textInput;
      TextInputEditText emailInput = rootView.findViewById(id);
      if (emailInput == null) {
        break missingId;
      }

      // The email and password TextInputLayout wrappers are checked like every other view, so
      // removing one from the layout makes inflate throw.
      id = R.id.login_email_textInputLayout;
      TextInputLayout emailLayout = rootView.findViewById(id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.login_forgotPassword;
      TextView forgotPassword = rootView.findViewById(id);
      if (forgotPassword == null) {
        break missingId;
      }

      id = R.id.login_password_textInput;
      TextInputEditText passwordInput = rootView.findViewById(id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.login_password_textInputLayout;
      TextInputLayout passwordLayout = rootView.findViewById(id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.login_progress;
      CircularProgressIndicator progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.login_show_hide_password_btn;
      AppCompatImageView showHidePasswordButton = rootView.findViewById(id);
      if (showHidePasswordButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a NestedScrollView.
      return new LoginFragmentBinding((NestedScrollView) rootView, focusableView, backButton,
          loginButton, contentLayout, emailInput, emailLayout, forgotPassword, passwordInput,
          passwordLayout, progress, showHidePasswordButton);
    }
    // Reached only by a break; for example, a missing login_progress leaves id at that value, and
    // the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
