/*
 * Adds Hilt injection to DKEpubReaderActivity on top of EpubReaderActivity. The constructor
 * registers a listener that calls inject once the activity's context becomes available. inject
 * then casts the lazily created component to EpubReaderActivityInjector and fills the subclass a
 * single time.
 */
package com.obnomex.app.epubreader;

import androidx.lifecycle.ViewModelProvider;

import com.obnomex.epub.ui.reader.EpubReaderActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class Hilt_DKEpubReaderActivity extends EpubReaderActivity implements dagger.hilt.internal.GeneratedComponentManager<Object> {

    private volatile ActivityComponentManager hiltComponentManager;

    private final Object componentManagerLock = new Object();

    private boolean injected = false;

    Hilt_DKEpubReaderActivity() {
        addOnContextAvailableListener(new EpubReaderContextAvailableListener(this));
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


    protected void inject() {
        // The flag is set before the injector call, so any later call does nothing.
        if (!injected) {
            injected = true;
            ((EpubReaderActivityInjector) generatedComponent())
                    .inject((DKEpubReaderActivity) this);
        }

    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking on the volatile field creates one manager per activity.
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
