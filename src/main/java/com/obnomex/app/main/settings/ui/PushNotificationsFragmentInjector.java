/*
 * Injection entry the push notifications Hilt base calls on its component.
 */
package com.obnomex.app.main.settings.ui;

public interface PushNotificationsFragmentInjector {
    void injectPushNotificationsFragment(PushNotificationsFragment pushNotificationsFragment);
}
