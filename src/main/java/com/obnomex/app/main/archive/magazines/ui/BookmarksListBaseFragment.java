/*
 * Adds Hilt injection to BookmarksListFragment on top of BaseListFragment. On attach, a wrapper
 * around the host context is built once. inject then casts the lazily created component to
 * BookmarksListFragmentInjector and fills the subclass. The context, the inflater and the
 * ViewModel factory exposed by this fragment all pass through Hilt, binding each instance to the
 * first host it attaches to.
 */
package com.obnomex.app.main.archive.magazines.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.Preconditions;

import com.obnomex.app.main.fragments.BaseListFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class BookmarksListBaseFragment extends BaseListFragment implements dagger.hilt.internal.GeneratedComponentManager<Object> {

    /**
     * Cached context wrapper
     */
    private ContextWrapper contextWrapper;
    /** When set, getContext() keeps returning the wrapper while detached */
    private boolean contextChecked;

    /** Component manager, created on first use */
    private volatile FragmentComponentManager componentManager;
    private final Object componentManagerLock = new Object();

    /**
     * This flag is set before the injector call and never cleared, so the fragment is injected at
     * most once, even if both onAttach overloads run.
     */
    private boolean injected = false;


    /**
     * contextChecked is read from the same host context at the moment the wrapper is first built,
     * and is never updated afterwards.
     */
    private void initializeContext() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextChecked = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * ViewModel creation
     *
     * @return provider
     */
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the superclass default factory with Hilt's fragment factory.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
                .getFragmentFactory(
                        this,
                        super.getDefaultViewModelProviderFactory()
                );
    }


    /**
     * Returns null while detached, unless the flag above is set
     *
     * @return context
     */
    @Override
    public Context getContext() {
        // A null super context means the fragment is detached; the cached wrapper is returned then
        // only if contextChecked was set.
        if (super.getContext() == null && !contextChecked) {
            return null;
        }
        initializeContext();
        return contextWrapper;
    }

    @Override
    public void onAttach(final Context context) {
        // Superclass first, so the host context exists before the wrapper is built from it and
        // before injection.
        super.onAttach(context);
        initializeContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the manager is built at most once even under concurrent calls.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }


    protected void inject () {
        if (!injected) {
            injected = true;
            ((BookmarksListFragmentInjector) generatedComponent())
                    .inject((BookmarksListFragment) this);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper =  this.contextWrapper;
        // This throws IllegalStateException only when an earlier wrapper's activity differs from
        // the new one. For example, after first attaching to A, attaching to B fails.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should"
                        + " not be retained.");
        initializeContext();
        inject();
    }

}
