/*
 * Activity-retained component that hands out activity component builders bound to itself and the
 * app component, and exposes one lifecycle object per instance. The lifecycle comes from
 * ComponentProvider wrapped in DoubleCheck, so the first getActivityRetainedLifecycle call creates
 * it and later calls on the same component return that same object.
 */
package com.obnomex.app;

final class RetainedComponentImpl extends RetainedComponentBase {
	private final AppComponentImpl appComponent;

	/**
	 * Field initializers run before the constructor body, so this is already set when the provider
	 * is created below.
	 */
	private final RetainedComponentImpl retainedComponent = this;

	private javax.inject.Provider provider;

	RetainedComponentImpl(AppComponentImpl appComponent, ModuleHolder mh) {
		this.appComponent = appComponent;
		provider = dagger.internal.DoubleCheck.provider(new ComponentProvider<>(appComponent, retainedComponent, 0));
	}

	@Override
	public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
		return new ActivityComponentBuilderImpl(this.appComponent, this.retainedComponent, null);
	}

	@Override
	public dagger.hilt.android.ActivityRetainedLifecycle getActivityRetainedLifecycle() {
		return (dagger.hilt.android.ActivityRetainedLifecycle) provider.get();
	}

	private static final class ComponentProvider<T>  implements javax.inject.Provider<T> {
		ComponentProvider(AppComponentImpl appComponent,
				final RetainedComponentImpl retainedComponent,
				final int id) {
		}

		@SuppressWarnings("unchecked")
		@Override
		public T get() {
			// Creates a new lifecycle on each call; the single instance per component comes from
			// the DoubleCheck wrapper.
			return (T) dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();
		}
	}
}
