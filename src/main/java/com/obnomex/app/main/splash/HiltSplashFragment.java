/*
 * Adds Hilt dependency injection to SplashFragment. It lazily creates one FragmentComponentManager
 * and wraps the fragment's context and layout inflater, so getContext and inflated views see the
 * Hilt-aware context. On attach it builds the wrapped context first and then injects exactly once.
 * inject casts the component to SplashFragmentInjector and this fragment to SplashFragment, so
 * SplashFragment is the only subclass that can inject without a ClassCastException. ViewModels
 * from the default factory go through Hilt's fragment factory, with the superclass factory as
 * fallback.
 */
package com.obnomex.app.main.splash;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.Preconditions;

import com.obnomex.app.base.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class HiltSplashFragment extends BaseFragment
        implements dagger.hilt.internal.GeneratedComponentManager<Object> {

    /**
     * The fragment's context wrapped by the component manager.
     */
    private ContextWrapper componentContext;

    /**
     * When set, getContext() returns the wrapped context even if the fragment's own context is null.
     */
    private boolean componentContextReady;

    /**
     * The lazily created component manager.
     */
    private volatile FragmentComponentManager componentManager;

    /**
     * The lock for the component manager.
     */
    private final Object componentManagerLock = new Object();

    /**
     * Whether the component injection has occurred.
     */
    private boolean injected = false;

    // <editor-fold defaultstate="collapsed" desc="Hilt - Injection">
    private void ensureComponentContext() {
        // The wrapper is created once and reused. componentContextReady is captured at the same
        // moment, from the context that existed when the wrapper was made.
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            componentContextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the volatile field lets threads skip the lock once the manager
        // is published, and the second check inside the lock stops two threads from each creating
        // one.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public Context getContext() {
        // Before the first attach, super.getContext() is null and componentContextReady is false,
        // so null is returned as Fragment normally does. When the flag is set, the wrapper is
        // returned even after the fragment loses its context.
        if (super.getContext() == null && !componentContextReady) {
            return null;
        } else {
            ensureComponentContext();
            return componentContext;
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // cloneInContext gives views inflated by this fragment the wrapper as their context, so
        // Hilt can also inject views.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // A second attach to a different activity would leave the wrapper bound to the old one.
        // This check throws IllegalStateException with the message below instead.
        Preconditions.checkState(
                componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be"
                        + " retained.");
        ensureComponentContext();
        // The wrapper must exist before inject, because the component manager draws on the
        // attached context.
        inject();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // androidx Fragment.onAttach(Context) can call onAttach(Activity) for the same attach, so
        // both overloads may run; the injected flag keeps injection to one call.
        ensureComponentContext();
        inject();
    }

    protected void inject() {
        // The flag is set before the injector call, so a re-entrant or repeated attach does
        // nothing.
        if (!injected) {
            injected = true;
            ((SplashFragmentInjector) generatedComponent()).injectSplashFragment((SplashFragment) this);
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's fragment factory serves ViewModels annotated for Hilt and otherwise falls back to
        // the superclass factory passed in.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
    // </editor-fold>
}
