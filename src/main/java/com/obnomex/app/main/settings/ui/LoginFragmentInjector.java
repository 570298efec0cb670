/*
 * Injection entry the login Hilt base reaches through its component.
 */
package com.obnomex.app.main.settings.ui;

public interface LoginFragmentInjector {
    void injectLoginFragment(LoginFragment loginFragment);
}
