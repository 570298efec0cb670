package com.obnomex.app.main.magazineoverview.ui;

/**
 * The object returned by r() is cast to this interface to inject MagazineOverviewFragment.
 */
public interface MagazineOverviewFragmentInjector {
  void inject(MagazineOverviewFragment injectableView);
}
