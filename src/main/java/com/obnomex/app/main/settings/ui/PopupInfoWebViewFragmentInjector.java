/*
 * Injection entry the popup Hilt base reaches through its component.
 */
package com.obnomex.app.main.settings.ui;

public interface PopupInfoWebViewFragmentInjector {
    void injectPopupInfoWebViewFragment(PopupInfoWebViewFragment popupInfoWebViewFragment);
}
