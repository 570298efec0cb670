/*
 * Injection callback for MainActivity, called from Hilt_MainActivity.inject through the activity's
 * generated component.
 */
package com.obnomex.app;

public interface MainActivityInjector {
	void injectMainActivity(MainActivity mainActivity);
}
