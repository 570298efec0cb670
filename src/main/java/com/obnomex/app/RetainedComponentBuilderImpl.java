package com.obnomex.app;

final class RetainedComponentBuilderImpl implements d.a.b.e.b.b_2 {
	private final AppComponentImpl appComponent;

	RetainedComponentBuilderImpl(AppComponentImpl appComponent, ModuleHolder mh) {
		this.appComponent = appComponent;
	}

	@Override
	public d.a.b.c.b_2 a() {
		return new RetainedComponentImpl(appComponent, null);
	}
}
