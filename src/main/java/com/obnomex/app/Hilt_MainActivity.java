package com.obnomex.app;

import androidx.lifecycle.p0;

import com.obnomex.app.base.DKActivity;

public abstract class Hilt_MainActivity extends DKActivity implements d.a.c.b_2 {

	// Generated Component
	private volatile dagger.hilt.android.internal.managers.a componentManager;
	private final Object getComponentLock = new Object();
	@Override
	public final Object r() {
	    // Double-checked locking means only the first caller creates the manager, and later calls
	    // take no lock.
	    if (componentManager == null) {
		      synchronized (getComponentLock) {
		        if (componentManager == null) {
		          componentManager = new dagger.hilt.android.internal.managers.a(this);
		        }
		      }
		    }
		    return componentManager.r();
	}

	private boolean injected = false;

	Hilt_MainActivity() {
		// Injection waits until the activity's context is available and is triggered from
		// MainActivityContextListener.
		addOnContextAvailableListener(new MainActivityContextListener(this));
	}

	protected void inject() {
		if (!injected) {
			// Inject members only once.
			injected = true;
			((MainActivityInjector) r()).injectMainActivity(((MainActivity) this));
		}
	}

	@Override
	public p0.b_2 getDefaultViewModelProviderFactory() {
		return d.a.b.e.c.a.a(
				this, super.getDefaultViewModelProviderFactory());
	}

}
