/*
 * Single call that fills LauncherActivity's dependencies; Hilt_LauncherActivity.inject calls it
 * once.
 */
package com.obnomex.app.main;

public interface LauncherActivityInjector {

    void inject (LauncherActivity activity);
}
