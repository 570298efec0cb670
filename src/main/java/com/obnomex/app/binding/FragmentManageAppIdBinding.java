/*
 * Inflates the manage-app-id screen and resolves its buttons and text inputs by id into typed
 * fields. inflate runs the lookups in a fixed order inside a labeled block. Every lookup here is
 * required, so the first absent view stops the sequence. That view is reported by resource name in
 * a NullPointerException. The inflated root must be a NestedScrollView.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import delius.klasing.android.R;

public final class FragmentManageAppIdBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AppCompatTextView backButton;

  @NonNull
  public final TextInputEditText myAppIdInput;

  @NonNull
  public final AppCompatButton registerAppIdButton;

  @NonNull
  public final TextInputEditText registerAppIdInput;

  @NonNull
  public final AppCompatButton sendByEmailButton;

  @NonNull
  public final AppCompatButton unregisterFromAllDevicesButton;

  @NonNull
  public final AppCompatButton unregisterFromDeviceButton;

  private FragmentManageAppIdBinding(@NonNull NestedScrollView rootView,
      @NonNull AppCompatTextView backButton, @NonNull TextInputEditText myAppIdInput,
      @NonNull TextInputLayout myAppIdTextInputLayout, @NonNull AppCompatButton registerAppIdButton,
      @NonNull TextInputEditText registerAppIdInput,
      @NonNull TextInputLayout registerAppIdTextInputLayout,
      @NonNull AppCompatButton sendByEmailButton,
      @NonNull AppCompatButton unregisterFromAllDevicesButton,
      @NonNull AppCompatButton unregisterFromDeviceButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.myAppIdInput = myAppIdInput;
    this.registerAppIdButton = registerAppIdButton;
    this.registerAppIdInput = registerAppIdInput;
    this.sendByEmailButton = sendByEmailButton;
    this.unregisterFromAllDevicesButton = unregisterFromAllDevicesButton;
    this.unregisterFromDeviceButton = unregisterFromDeviceButton;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManageAppIdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens explicitly below and needs a
    // non-null parent when attachToParent is true.
    View rootView = inflater.inflate(R.layout.fragment_manage_app_id, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    int id;
    // No lookup here is optional: each of the nine ids must be present, and the check order
    // decides which id is reported when several are missing. For example, if both backButton and
    // registerAppIdButton are absent, only backButton is named.
    missingId: {
      id = R.id.backButton;
      AppCompatTextView backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.myAppId_textInput;
      TextInputEditText myAppIdInput = rootView.findViewById(id);
      if (myAppIdInput == null) {
        break missingId;
      }

      // The wrapper layout is checked after its editor, so a layout missing both reports
      // myAppId_textInput.
      id = R.id.myAppId_textInputLayout;
      TextInputLayout myAppIdTextInputLayout = rootView.findViewById(id);
      if (myAppIdTextInputLayout == null) {
        break missingId;
      }

      id = R.id.registerAppIdButton;
      AppCompatButton registerAppIdButton = rootView.findViewById(id);
      if (registerAppIdButton == null) {
        break missingId;
      }

      id = R.id.registerAppId_textInput;
      TextInputEditText registerAppIdInput = rootView.findViewById(id);
      if (registerAppIdInput == null) {
        break missingId;
      }

      id = R.id.registerAppId_textInputLayout;
      TextInputLayout registerAppIdTextInputLayout = rootView.findViewById(id);
      if (registerAppIdTextInputLayout == null) {
        break missingId;
      }

      id = R.id.send_by_email_button;
      AppCompatButton sendByEmailButton = rootView.findViewById(id);
      if (sendByEmailButton == null) {
        break missingId;
      }

      // The two unregister buttons are checked all-devices first, so that id wins when both are
      // missing.
      id = R.id.unregister_from_all_devices;
      AppCompatButton unregisterFromAllDevicesButton = rootView.findViewById(id);
      if (unregisterFromAllDevicesButton == null) {
        break missingId;
      }

      id = R.id.unregister_from_device;
      AppCompatButton unregisterFromDeviceButton = rootView.findViewById(id);
      if (unregisterFromDeviceButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a NestedScrollView; this is reached
      // only after all nine lookups succeed.
      return new FragmentManageAppIdBinding((NestedScrollView) rootView, backButton, myAppIdInput,
          myAppIdTextInputLayout, registerAppIdButton, registerAppIdInput,
          registerAppIdTextInputLayout, sendByEmailButton, unregisterFromAllDevicesButton,
          unregisterFromDeviceButton);
    }
    // The message carries the package-qualified name of the last id tried, such as one ending in
    // ":id/send_by_email_button".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
