/*
 * Collects the Fragment for a new fragment-level component and builds a FragmentComponentImpl tied
 * to the app, retained and activity components this builder was created with. fragment must be
 * called with a non-null Fragment before build, otherwise the requirement check in build throws.
 */
package com.obnomex.app;

import androidx.fragment.app.Fragment;

import java.util.Objects;

final class FragmentComponentBuilderImpl implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {
	private final AppComponentImpl appComponent;
	private final RetainedComponentImpl retainedComponent;
	private final ActivityComponentImpl activityComponent;
	private Fragment fragment;
	FragmentComponentBuilderImpl(AppComponentImpl appComponent,
			RetainedComponentImpl retainedComponent,
			ActivityComponentImpl activityComponent,
			ModuleHolder mh) {
		this.appComponent = appComponent;
		this.retainedComponent = retainedComponent;
		this.activityComponent = activityComponent;
	}
	@Override
	public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragment(Fragment fragment) {
		// Null is rejected at once rather than at build time.
		this.fragment = Objects.requireNonNull(fragment);
		return this;
	}
	@Override
	public dagger.hilt.android.components.FragmentComponent build() {
		dagger.internal.Preconditions.checkBuilderRequirement(fragment, Fragment.class);
		// Each build call creates a separate component.
		return new FragmentComponentImpl(this.appComponent, this.retainedComponent, this.activityComponent, fragment);
	}
}
