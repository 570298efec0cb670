/*
 * Injection hook that the component is cast to when SettingsFragmentBase injects.
 */
package com.obnomex.app.main.settings;

public interface SettingsFragmentInjector {
  void inject(SettingsFragment injectableView);
}
