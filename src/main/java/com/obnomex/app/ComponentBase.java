package com.obnomex.app;

/**
 * Implements d.a.b.c.d_2, the type returned by ViewModelComponentBuilderImpl.a().
 */
public abstract class ComponentBase implements d.a.b.c.d_2,
		d.a.b.e.c.b_2.b_3,
		d.a.c.a {
}
