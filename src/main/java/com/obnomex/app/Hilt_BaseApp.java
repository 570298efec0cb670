/*
 * Application base that owns the app-level component through a component manager and injects
 * BaseApp members once before the inherited onCreate runs. The supplier builds the component via
 * AppComponentBuilder with an ApplicationContextModule wrapping this application, and
 * generatedComponent returns the component held by the manager.
 */
package com.obnomex.app;

import com.obnomex.p4p.core.App;

import dagger.hilt.android.internal.modules.ApplicationContextModule;

public abstract class Hilt_BaseApp extends App implements dagger.hilt.internal.GeneratedComponentManager<Object> {
	private boolean injected = false;
	private final dagger.hilt.android.internal.managers.ApplicationComponentManager componentManager =
			new dagger.hilt.android.internal.managers.ApplicationComponentManager(
				new dagger.hilt.android.internal.managers.ComponentSupplier() {
					@Override public Object get() {
						return new AppComponentBuilder(null)
								.setApplicationContextModule(new ApplicationContextModule(Hilt_BaseApp.this))
								.build();
					}
		});

	@Override
	public final Object generatedComponent() {
		return componentManager.generatedComponent();
	}

	@Override
	public void onCreate() {
		// Injection runs before super.onCreate so the inherited onCreate already sees injected
		// fields; the cast needs this object to be a BaseApp.
		if (!injected) {
			// Inject members only once.
			injected = true;
			((BaseAppInjector) generatedComponent()).injectBaseApp(((BaseApp) this));
		}
		super.onCreate();
	}
}
