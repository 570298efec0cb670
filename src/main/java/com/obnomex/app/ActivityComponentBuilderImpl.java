/*
 * Collects the Activity for a new activity-level component and builds an ActivityComponentImpl
 * that shares the app and retained components given to this builder. activity must be called with
 * a non-null Activity before build, otherwise the requirement check in build throws.
 */
package com.obnomex.app;

import android.app.Activity;

import java.util.Objects;

final class ActivityComponentBuilderImpl implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
	private final AppComponentImpl appComponent;
	private final RetainedComponentImpl retainedComponent;
	private Activity activity;
	ActivityComponentBuilderImpl(AppComponentImpl appComponent,
			RetainedComponentImpl retainedComponent,
			ModuleHolder mh) {
		this.appComponent = appComponent;
		this.retainedComponent = retainedComponent;
	}
	@Override
	public dagger.hilt.android.internal.builders.ActivityComponentBuilder activity(Activity activity) {
		// Null is rejected at once rather than at build time.
		this.activity = Objects.requireNonNull(activity);
		return this;
	}
	@Override
	public dagger.hilt.android.components.ActivityComponent build() {
		dagger.internal.Preconditions.checkBuilderRequirement(activity, Activity.class);
		// Each build call creates a separate component, even for the same activity.
		return new ActivityComponentImpl(appComponent, retainedComponent, activity);
	}
}
