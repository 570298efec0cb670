/*
 * Injection hook that the component is cast to when BoardingFragmentBase injects.
 */
package com.obnomex.app.main.boarding;

public interface BoardingFragmentInjector {
  void inject(BoardingFragment injectableView);
}
