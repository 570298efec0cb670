package com.obnomex.p4p.core;

import delius.klasing.android.R;

/**
 * Guards the user's actions that need a server (e.g. registering an app id): they may run only
 * while the device is online; otherwise the user is told so and the action is not started.
 */
public class ActionGuard {
    private final App app;

    public ActionGuard(App app) {
        this.app = app;
    }

    /** True when the action may run; false (after saying why) when the device is offline. */
    public boolean isAllowed() {
        if (app.getNetworkPolicy() != null && app.getNetworkPolicy().isOnline()) return true;
        app.getDialogManager().create(R.string.action_guard_offline).setPositiveButton(R.string.ok, null).show();
        return false;
    }
}
