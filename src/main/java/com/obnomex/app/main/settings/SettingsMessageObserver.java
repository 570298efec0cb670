/*
 * Shows each observed message as a dialog through the app-wide dialog manager. It keeps no state,
 * so one shared instance serves every observer.
 */
package com.obnomex.app.main.settings;

import androidx.lifecycle.Observer;

import app.core.lib.dialogs.DialogManager;

import com.obnomex.p4p.core.App;

import delius.klasing.android.R;

public final class SettingsMessageObserver implements Observer {
    public static final SettingsMessageObserver INSTANCE = new SettingsMessageObserver();

    private SettingsMessageObserver() {}

    // Shows the message as a dialog with an OK button.
    @Override
    public final void onChanged(final Object object) {
        // The value must be an Integer message resource id; anything else throws
        // ClassCastException.
        Integer messageResId = (Integer) object;
        // Reached through the global App instance, not through the observer itself.
        DialogManager dialogs = App.i().getDialogManager();
        DialogManager.Builder dialog = dialogs.create(messageResId);
        dialog.setPositiveButton(R.string.OK, null);
        dialog.show();
    }
}
