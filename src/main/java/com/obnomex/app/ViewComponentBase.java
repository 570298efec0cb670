/*
 * Abstract application-level component type combining BaseApp injection with Hilt entry points for
 * the fragment context flag and for building activity-retained components;
 * AppComponentBuilder.build returns it.
 */
package com.obnomex.app;

public abstract class ViewComponentBase implements BaseAppInjector,
		dagger.hilt.android.flags.FragmentGetContextFix.FragmentGetContextFixEntryPoint,
		dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
		dagger.hilt.internal.GeneratedComponent {
}
