/*
 * Callback through which the app-level component injects members into BaseApp.
 */
package com.obnomex.app;

public interface BaseAppInjector {
	void injectBaseApp(BaseApp app);
}
