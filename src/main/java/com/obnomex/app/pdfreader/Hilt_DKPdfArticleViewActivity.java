/*
 * Adds Hilt injection to the PDF article activity. The constructor registers a context-available
 * listener that calls inject, which lazily creates the ActivityComponentManager under a lock and
 * injects only once. The default ViewModel factory is routed through Hilt.
 */
package com.obnomex.app.pdfreader;

import androidx.lifecycle.ViewModelProvider;

import com.obnomex.pdf.PdfArticleViewActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class Hilt_DKPdfArticleViewActivity extends PdfArticleViewActivity implements dagger.hilt.internal.GeneratedComponentManager<Object> {

    private volatile ActivityComponentManager componentManager;

    private final Object componentManagerLock = new Object();

    private boolean injected = false;

    /**
     * Package-private, so the concrete activity must be in this package. ComponentActivity
     * dispatches the registered listener from onCreate, before code after super.onCreate runs.
     */
    Hilt_DKPdfArticleViewActivity() {
        addOnContextAvailableListener(new ContextAvailableListener(this));
    }

    @Override
    public final Object generatedComponent() {
        // The volatile field plus a re-check inside the lock ensure only one manager is created
        // even under concurrent calls.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    protected void inject() {
        // Setting the flag first makes later callbacks no-ops. The cast requires the concrete
        // class to be DKPdfArticleViewActivity.
        if (!injected) {
            injected = true;
            ((DKPdfArticleViewActivityInjector) generatedComponent()).inject((DKPdfArticleViewActivity) this);
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
