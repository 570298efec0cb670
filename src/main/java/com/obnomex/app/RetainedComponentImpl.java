package com.obnomex.app;

final class RetainedComponentImpl extends RetainedComponentBase {
	private final AppComponentImpl appComponent;

	private final RetainedComponentImpl retainedComponent = this;

	private e.a.a provider;

	RetainedComponentImpl(AppComponentImpl appComponent, ModuleHolder mh) {
		this.appComponent = appComponent;
		// The provider is created once per retained component, so every call to b() draws from
		// this same instance.
		provider = d.b.a.a(new ComponentProvider<>(appComponent, retainedComponent, 0));
	}

	@Override
	public d.a.b.e.b.a a() {
		// Activity components built from here share this retained component and its provider.
		return new ActivityComponentBuilderImpl(this.appComponent, this.retainedComponent, null);
	}

	@Override
	public d.a.b.a b() {
		return (d.a.b.a) provider.get();
	}

	private static final class ComponentProvider<T>  implements e.a.a<T> {
		ComponentProvider(AppComponentImpl appComponent,
				final RetainedComponentImpl retainedComponent,
				final int id) {
		}

		@SuppressWarnings("unchecked")
		@Override
		public T get() {
			return (T) dagger.hilt.android.internal.managers.d_2.a();
		}
	}
}
