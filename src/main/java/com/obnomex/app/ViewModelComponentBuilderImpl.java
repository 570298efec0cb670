/*
 * Collects the SavedStateHandle for a new view-model component and builds ViewModelComponentImpl
 * with the app and retained components given at construction. savedStateHandle must be called with
 * a non-null handle first, otherwise the requirement check in build throws; each build creates a
 * new component.
 */
package com.obnomex.app;

import androidx.lifecycle.SavedStateHandle;

import java.util.Objects;

final class ViewModelComponentBuilderImpl implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
	private final AppComponentImpl appComponent;
	private final RetainedComponentImpl retainedComponent;
	private SavedStateHandle viewModelStoreOwner;
	ViewModelComponentBuilderImpl(AppComponentImpl appComponent,
			RetainedComponentImpl retainedComponent,
			ModuleHolder mh) {
		this.appComponent = appComponent;
		this.retainedComponent = retainedComponent;
	}
	@Override
	public dagger.hilt.android.internal.builders.ViewModelComponentBuilder savedStateHandle(
			SavedStateHandle viewModelStoreOwner) {
		// Null is rejected at once rather than at build time.
		this.viewModelStoreOwner = Objects.requireNonNull(viewModelStoreOwner);
		return this;
	}
	@Override
	public dagger.hilt.android.components.ViewModelComponent build() {
		dagger.internal.Preconditions.checkBuilderRequirement(viewModelStoreOwner, SavedStateHandle.class);
		return new ViewModelComponentImpl(this.appComponent, this.retainedComponent, this.viewModelStoreOwner, null);
	}
}
