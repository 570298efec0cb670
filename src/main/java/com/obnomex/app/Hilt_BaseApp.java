package com.obnomex.app;

import com.obnomex.p4p.core.App;

import d.a.b.e.d.a;

public abstract class Hilt_BaseApp extends App implements d.a.c.b_2 {
	private boolean injected = false;
	/**
	 * The factory builds the app component with this application handed to the context module.
	 */
	private final dagger.hilt.android.internal.managers.e_2 componentManager =
			new dagger.hilt.android.internal.managers.e_2(
				new dagger.hilt.android.internal.managers.f_2() {
					@Override public Object get() {
						return new AppComponentBuilder(null)
								.setApplicationContextModule(new a(Hilt_BaseApp.this))
								.build();
					}
		});

	@Override
	public final Object r() {
		return componentManager.r();
	}

	@Override
	public void onCreate() {
		// Injection runs before super.onCreate(), so injected fields are already set when the base
		// class's onCreate runs.
		if (!injected) {
			// Inject members only once.
			injected = true;
			((BaseAppInjector) r()).injectBaseApp(((BaseApp) this));
		}
		super.onCreate();
	}
}
