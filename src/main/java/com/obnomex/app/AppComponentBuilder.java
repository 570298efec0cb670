/*
 * Builds the application-level component: the caller supplies an ApplicationContextModule, and
 * build fills in default Marker and Sentinel modules before constructing AppComponentImpl. build
 * throws through its requirement check if setApplicationContextModule was never called or was
 * given null.
 */
package com.obnomex.app;

import com.obnomex.app.misc.Marker;
import com.obnomex.app.misc.Sentinel;

public final class AppComponentBuilder {
  private Marker viewModelModule;
  private dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModule;
  private Sentinel viewModelStoreModule;

  AppComponentBuilder(ModuleHolder mh) {

  }

  public AppComponentBuilder setApplicationContextModule(dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModule) {
	this.applicationContextModule = applicationContextModule;
	return this;
  }

  public ViewComponentBase build() {
	// No setter exists for this field or viewModelStoreModule, so build always creates these
	// defaults.
	if (viewModelModule == null) {
	  this.viewModelModule = new Marker();
	}
	dagger.internal.Preconditions.checkBuilderRequirement(applicationContextModule, dagger.hilt.android.internal.modules.ApplicationContextModule.class);
	if (viewModelStoreModule == null) {
	  this.viewModelStoreModule = new Sentinel();
	}
    return new AppComponentImpl(this.viewModelModule, this.applicationContextModule, this.viewModelStoreModule, null);
  }
}
