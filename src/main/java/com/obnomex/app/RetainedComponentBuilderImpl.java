/*
 * Builder that needs no input beyond the app component: each build call creates a new
 * RetainedComponentImpl bound to that app component.
 */
package com.obnomex.app;

final class RetainedComponentBuilderImpl implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
	private final AppComponentImpl appComponent;

	RetainedComponentBuilderImpl(AppComponentImpl appComponent, ModuleHolder mh) {
		this.appComponent = appComponent;
	}

	@Override
	public dagger.hilt.android.components.ActivityRetainedComponent build() {
		return new RetainedComponentImpl(appComponent, null);
	}
}
