/*
 * Abstract type combining Hilt's activity-retained component with entry points for building
 * activity components and reading the retained lifecycle; RetainedComponentImpl extends it.
 */
package com.obnomex.app;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class RetainedComponentBase implements dagger.hilt.android.components.ActivityRetainedComponent,
		ActivityComponentManager.ActivityComponentBuilderEntryPoint,
		dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
		dagger.hilt.internal.GeneratedComponent {
}
