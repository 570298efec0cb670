/*
 * Adds Hilt injection to MagazinesListFragment on top of GridListFragment. On attach, a wrapper
 * around the host context is built once. inject then casts the lazily created component to
 * MagazinesListFragmentInjector and fills the subclass. getContext, the layout inflater and the
 * ViewModel factory hand out Hilt-aware objects, and an instance stays tied to the first activity
 * it attaches to.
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

import com.obnomex.app.main.fragments.GridListFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class MagazinesListBaseFragment extends GridListFragment implements dagger.hilt.internal.GeneratedComponentManager<Object> {

    /**
     * Cached context wrapper
     */
    private ContextWrapper contextWrapper;


    /** When set, getContext() keeps returning the wrapper while detached */
    private boolean contextChecked;

    /** Component manager, created on first use */
    private volatile FragmentComponentManager componentManager;
    private final Object componentManagerLock = new Object();

    private boolean injected = false;


    /**
     * Runs once per instance; contextChecked comes from the host context seen at that first build.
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
        // When detached and contextChecked is false, this yields null. When contextChecked is
        // true, a wrapper was already built, so the cached one is returned.
        if (super.getContext() == null && !contextChecked) {
            return null;
        }
        initializeContext();
        return contextWrapper;
    }

    @Override
    public void onAttach(final Context context) {
        // Calling super first makes the host context available to initializeContext; inject runs
        // afterwards and only once.
        super.onAttach(context);
        initializeContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The inflater is cloned with a wrapper around it, so inflated views see this fragment's
        // component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final Object generatedComponent() {
        // The volatile read and the second check under the lock together create exactly one
        // manager, even with concurrent callers.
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
            ((MagazinesListFragmentInjector) generatedComponent())
                    .inject((MagazinesListFragment) this);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper =  this.contextWrapper;
        // If a wrapper from activity A exists and the fragment is now attached to activity B, this
        // check throws IllegalStateException. The first attach always passes.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should"
                        + " not be retained.");
        initializeContext();
        inject();
    }

}
