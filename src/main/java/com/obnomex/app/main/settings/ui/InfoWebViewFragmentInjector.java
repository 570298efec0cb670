/*
 * Injection entry the Hilt base reaches by casting its component.
 */
package com.obnomex.app.main.settings.ui;

public interface InfoWebViewFragmentInjector {
    void injectInfoWebViewFragment(InfoWebViewFragment infoWebViewFragment);
}
