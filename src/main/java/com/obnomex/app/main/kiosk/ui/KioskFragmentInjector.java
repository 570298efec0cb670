package com.obnomex.app.main.kiosk.ui;

/**
 * The object returned by r() is cast to this interface to inject KioskFragment.
 */
public interface KioskFragmentInjector {
  void inject(KioskFragment injectableView);
}
