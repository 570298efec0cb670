package com.obnomex.app;

import java.util.Map;
import java.util.Set;

import androidx.lifecycle.ViewModel;

/**
 * The component classes of the app's dependency graph: AppComponentImpl (singleton) and
 * ViewModelComponentImpl extend these and name their entry points their own way; these bases hand
 * them to Hilt's entry points.
 */
public final class App_HiltComponents {
	private App_HiltComponents() {
	}

	public abstract static class SingletonC extends ViewComponentBase {
		/** The FragmentGetContextFix flags (empty: the fix stays on). */
		public abstract Set<Boolean> getDefaultFlags();

		public abstract dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder newSubcomponentBuilder();

		@Override
		public final Set<Boolean> getDisableFragmentGetContextFix() {
			return getDefaultFlags();
		}

		@Override
		public final dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
			return newSubcomponentBuilder();
		}
	}

	public abstract static class ViewModelC extends ComponentBase {
		/** The view model providers by class name. */
		public abstract Map<String, javax.inject.Provider<ViewModel>> getViewModelKeys();

		@Override
		public final Map<String, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
			return getViewModelKeys();
		}
	}
}
