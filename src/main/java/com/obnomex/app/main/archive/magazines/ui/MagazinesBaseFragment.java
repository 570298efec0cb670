/*
 * Adds Hilt injection to MagazinesFragment on top of TabbedNavFragment. Whichever onAttach
 * overload runs builds a wrapper around the host context once. It then calls inject, which casts
 * the lazily created component to MagazinesFragmentInjector and fills the subclass. The wrapper,
 * the cloned layout inflater and the Hilt ViewModel factory give code inside the fragment access
 * to its component.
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

import com.obnomex.app.main.fragments.TabbedNavFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class MagazinesBaseFragment extends TabbedNavFragment implements dagger.hilt.internal.GeneratedComponentManager<Object> {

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
     * The wrapper is created only while it is still null, so later attaches reuse the first one.
     */
    private void initializeContext() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextChecked = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * ViewModel creation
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
     * @return context
     */
    @Override
    public Context getContext() {
        // While detached, this returns null unless contextChecked was set during the first wrapper
        // build; then it returns that wrapper.
        if (super.getContext() == null && !contextChecked) {
            return null;
        }
        initializeContext();
        return contextWrapper;
    }

    @Override
    public void onAttach(final Context context) {
        // The super call must come first; otherwise super.getContext() would still be null when
        // the wrapper is built.
        super.onAttach(context);
        initializeContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The clone carries a fragment-bound wrapper, so views inflated here can reach this
        // fragment's component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final Object generatedComponent() {
        // The volatile read avoids locking after the first call, and the second check inside the
        // lock prevents a duplicate manager.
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
        // The flag keeps a second onAttach overload from injecting again.
        if (!injected) {
            injected = true;
            ((MagazinesFragmentInjector) generatedComponent())
                    .inject((MagazinesFragment) this);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper =  this.contextWrapper;
        // The first attach passes with a null wrapper. A later attach to a different activity than
        // the one the wrapper holds throws IllegalStateException with this message.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should"
                        + " not be retained.");
        initializeContext();
        inject();
    }

}
