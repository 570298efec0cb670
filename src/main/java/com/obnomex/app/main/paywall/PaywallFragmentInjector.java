/*
 * Injection hook that the component is cast to when PaywallFragmentBase injects.
 */
package com.obnomex.app.main.paywall;

public interface PaywallFragmentInjector {
  void inject(PaywallFragment injectableView);
}
