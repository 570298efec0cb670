/*
 * Declares the single method the Hilt component uses to inject a SplashFragment.
 * HiltSplashFragment.inject casts the component to this interface and calls it once per fragment.
 */
package com.obnomex.app.main.splash;

public interface SplashFragmentInjector {
    void injectSplashFragment(SplashFragment fragment);
}
