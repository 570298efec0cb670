/*
 * Adds Hilt injection to BooksFragment on top of TabbedNavFragment. Either onAttach overload
 * builds a context wrapper around the host context once. inject then casts the lazily created
 * component to BooksFragmentInjector and fills the subclass. getContext, the layout inflater and
 * the ViewModel factory all route through Hilt, so code using them sees this fragment's component.
 */
package com.obnomex.app.main.archive.books.ui;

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

public abstract class BooksFragmentBase extends TabbedNavFragment implements dagger.hilt.internal.GeneratedComponentManager<Object> {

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
     * The body runs only once, so contextChecked can be true only when a wrapper already exists.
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
        // When detached with contextChecked false, this returns null like a plain fragment; with
        // it true, it returns the wrapper from the earlier attach.
        if (super.getContext() == null && !contextChecked) {
            return null;
        }
        initializeContext();
        return contextWrapper;
    }

    @Override
    public void onAttach(final Context context) {
        // The superclass call comes first so super.getContext() is set before the wrapper is built
        // from it; inject then runs once, guarded by injected.
        super.onAttach(context);
        initializeContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated for this fragment get a context wrapper tied to the fragment.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final Object generatedComponent() {
        // The volatile read skips the lock once the manager is set; the inner check keeps two
        // threads from creating two managers.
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
            ((BooksFragmentInjector) generatedComponent())
                    .inject((BooksFragment) this);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper =  this.contextWrapper;
        // The first attach passes because no wrapper exists yet. Attaching to activity B after
        // activity A finds A in the wrapper and throws IllegalStateException.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should"
                        + " not be retained.");
        initializeContext();
        inject();
    }

}
