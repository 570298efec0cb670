package com.obnomex.app;

/**
 * AppComponentBuilder.build returns this type, and Hilt_BaseApp casts it to BaseAppInjector.
 */
public abstract class ViewComponentBase implements BaseAppInjector,
		d.a.b.d.a,
		dagger.hilt.android.internal.managers.c_2.a,
		d.a.c.a {
}
