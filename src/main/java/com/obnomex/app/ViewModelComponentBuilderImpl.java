package com.obnomex.app;

import androidx.lifecycle.f0;

import java.util.Objects;

final class ViewModelComponentBuilderImpl implements d.a.b.e.b.d_2 {
	private final AppComponentImpl appComponent;
	private final RetainedComponentImpl retainedComponent;
	private f0 viewModelStoreOwner;
	ViewModelComponentBuilderImpl(AppComponentImpl appComponent,
			RetainedComponentImpl retainedComponent,
			ModuleHolder mh) {
		this.appComponent = appComponent;
		this.retainedComponent = retainedComponent;
	}
	@Override
	public d.a.b.e.b.d_2 b(
			f0 viewModelStoreOwner) {
		this.viewModelStoreOwner = Objects.requireNonNull(viewModelStoreOwner);
		return this;
	}
	@Override
	public d.a.b.c.d_2 a() {
		c.d.e.a.d(viewModelStoreOwner, f0.class);
		return new ViewModelComponentImpl(this.appComponent, this.retainedComponent, this.viewModelStoreOwner, null);
	}
}
