/*
 * Activity base that creates its component manager on first use and injects MainActivity members
 * once a context becomes available. The constructor registers MainActivityContextListener, whose
 * callback calls inject; inject reaches the component through generatedComponent, and the default
 * view-model factory is wrapped by Hilt's activity factory.
 */
package com.obnomex.app;

import androidx.lifecycle.ViewModelProvider;

import com.obnomex.app.base.DKActivity;

public abstract class Hilt_MainActivity extends DKActivity implements dagger.hilt.internal.GeneratedComponentManager<Object> {

	// Generated Component
	private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
	private final Object getComponentLock = new Object();
	@Override
	public final Object generatedComponent() {
	    // Double-checked locking on a private lock: the volatile field lets readers outside the
	    // lock see a fully built manager, and the second check stops two threads from each
	    // creating one.
	    if (componentManager == null) {
		      synchronized (getComponentLock) {
		        if (componentManager == null) {
		          componentManager = new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
		        }
		      }
		    }
		    return componentManager.generatedComponent();
	}

	private boolean injected = false;

	Hilt_MainActivity() {
		// Registered in the constructor so the listener is in place before the activity's context
		// becomes available during creation.
		addOnContextAvailableListener(new MainActivityContextListener(this));
	}

	protected void inject() {
		if (!injected) {
			// Inject members only once.
			injected = true;
			((MainActivityInjector) generatedComponent()).injectMainActivity(((MainActivity) this));
		}
	}

	@Override
	public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
		// The superclass factory is passed in as the fallback that Hilt's activity factory wraps.
		return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(
				this, super.getDefaultViewModelProviderFactory());
	}

}
