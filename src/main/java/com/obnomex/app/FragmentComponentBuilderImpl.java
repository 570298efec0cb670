package com.obnomex.app;

import androidx.fragment.app.Fragment;

import java.util.Objects;

final class FragmentComponentBuilderImpl implements d.a.b.e.b.c_2 {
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
	public d.a.b.e.b.c_2 b(Fragment fragment) {
		this.fragment = Objects.requireNonNull(fragment);
		return this;
	}
	@Override
	public d.a.b.c.c_2 a() {
		c.d.e.a.d(fragment, Fragment.class);
		return new FragmentComponentImpl(this.appComponent, this.retainedComponent, this.activityComponent, fragment);
	}
}
