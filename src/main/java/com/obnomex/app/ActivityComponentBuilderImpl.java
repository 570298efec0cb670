package com.obnomex.app;

import android.app.Activity;

import java.util.Objects;

final class ActivityComponentBuilderImpl implements d.a.b.e.b.a {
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
	public d.a.b.e.b.a b(Activity activity) {
		this.activity = Objects.requireNonNull(activity);
		return this;
	}
	@Override
	public d.a.b.c.a a() {
		c.d.e.a.d(activity, Activity.class);
		return new ActivityComponentImpl(appComponent, retainedComponent, activity);
	}
}
