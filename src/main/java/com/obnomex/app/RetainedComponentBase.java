package com.obnomex.app;

import dagger.hilt.android.internal.managers.a;

/**
 * Base of RetainedComponentImpl, which supplies activity builders and the value from b().
 */
public abstract class RetainedComponentBase implements d.a.b.c.b_2,
		a.a_2,
		dagger.hilt.android.internal.managers.c_2.c_3,
		d.a.c.a {
}
