/*
 * Adds Hilt injection to LauncherActivity on top of DKActivity. A listener registered in the
 * constructor calls inject when the context becomes available. inject casts the lazily created
 * component to LauncherActivityInjector and fills the subclass a single time.
 */
package com.obnomex.app.main;

import androidx.lifecycle.ViewModelProvider;

import com.obnomex.app.base.DKActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class Hilt_LauncherActivity extends DKActivity implements dagger.hilt.internal.GeneratedComponentManager<Object> {

    private volatile ActivityComponentManager hiltComponentManager;

    private final Object componentManagerLock = new Object();

    private boolean injected = false;

    Hilt_LauncherActivity() {
        addOnContextAvailableListener(new LauncherContextAvailableListener(this));
    }

    protected void inject() {
        // The flag is never cleared, so the activity is injected at most once.
        if (!injected) {
            injected = true;
            ((LauncherActivityInjector) generatedComponent())
                    .inject((LauncherActivity) this);
        }

    }


    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's activity ViewModel factory, combined with the superclass default factory.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
                .getActivityFactory(
                        this,
                        super.getDefaultViewModelProviderFactory()
                );
    }


    @Override
    public final Object generatedComponent() {
        // The volatile read skips the lock once the manager exists, and the inner check stops two
        // threads from creating two managers.
        if (hiltComponentManager == null) {
            synchronized (componentManagerLock) {
                if (hiltComponentManager == null) {
                    hiltComponentManager = new ActivityComponentManager(this);
                }
            }
        }
        return hiltComponentManager.generatedComponent();
    }
}
