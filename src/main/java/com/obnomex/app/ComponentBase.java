/*
 * Abstract type combining Hilt's view-model component with its view-model factory entry point.
 */
package com.obnomex.app;

public abstract class ComponentBase implements dagger.hilt.android.components.ViewModelComponent,
		dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint,
		dagger.hilt.internal.GeneratedComponent {
}
