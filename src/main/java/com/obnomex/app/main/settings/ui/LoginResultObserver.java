/*
 * Shows the outcome of a login attempt as a dialog when an event delivers an entitlement result.
 */
package com.obnomex.app.main.settings.ui;

import androidx.lifecycle.Observer;

import com.obnomex.app.entitlements.EntitlementChecker;
import com.obnomex.app.navigation.ConsumableEvent;
import com.obnomex.p4p.core.App;

import app.core.lib.dialogs.DialogManager;

import delius.klasing.android.R;

public final class LoginResultObserver implements Observer {
    public final LoginFragment loginFragment;

    public LoginResultObserver(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        ConsumableEvent event = (ConsumableEvent) obj;
        // Only a non-null consume() result leads to a dialog; a null one ends the call silently.
        EntitlementChecker result = (EntitlementChecker) event.consume();
        if (result != null) {
            // first status is a successful sign-in, the next two are rejected ones
            int ordinal = result.getStatus().ordinal();
            // Any ordinal above 2 falls through both branches and shows no dialog.
            if (ordinal != 0) {
                if (ordinal == 1 || ordinal == 2) {
                    // Rejected logins get the invalid-login message with a plain OK button that
                    // carries no listener.
                    DialogManager.Builder builder = App.getInstance().getDialogManager().createMessage(R.string.login_message_invalid);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                }
            } else {
                // Success picks one of two messages by hasRights(), and the OK button hands
                // control to a LoginSuccessClickListener for this fragment.
                DialogManager.Builder builder = App.getInstance().getDialogManager()
                        .createMessage(result.hasRights() ? R.string.login_message_valid_has_rights : R.string.login_message_valid_no_rights);
                builder.setPositiveButton(R.string.ok, new LoginSuccessClickListener(this.loginFragment));
                builder.show();
            }
        }
    }
}
