/*
 * Lets the paywall fragment be injected from a component tied to it. The fragment keeps a lazily
 * built component manager and a cached wrapper over the host context. getContext, layout inflation
 * and the default view model factory all use these. Either attach overload builds the wrapper and
 * injects PaywallFragment once, so injected members exist only after attach.
 */
package com.obnomex.app.main.paywall;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.obnomex.app.base.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

// Hilt base: hands out the component-backed context and injects the fragment once.
public abstract class PaywallFragmentBase extends BaseFragment implements dagger.hilt.internal.GeneratedComponentManager<Object> {
    private ContextWrapper contextWrapper;
    private boolean contextChecked;

    private void initComponentContext() {
        if (contextWrapper == null) {
            // Created only when the field is null, so the first attach's context is wrapped and
            // kept.
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextChecked = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public Context getContext() {
        // Gives null only when the host context is absent and the flag is false; otherwise the
        // cached wrapper is returned.
        if (super.getContext() == null && !contextChecked) {
            return null;
        }
        initComponentContext();
        return contextWrapper;
    }

    private volatile FragmentComponentManager componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this,
                super.getDefaultViewModelProviderFactory());
    }

    protected void injectFragment() {
        // Setting the flag first stops the second attach overload from injecting again.
        if (!injected) {
            injected = true;

            ((PaywallFragmentInjector) generatedComponent()).inject(
                    PaywallFragment.class.cast(this));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initComponentContext();
        injectFragment();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated here get a context tied to this fragment's component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final Object generatedComponent() {
        if (componentManager == null) {
            // Double-checked locking on a volatile field gives one manager even under concurrent
            // first calls.
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ContextWrapper contextWrapper = this.contextWrapper;
        // If a wrapper exists from an earlier attach, its activity must match this one, or the
        // check fails with the message below.
        dagger.hilt.internal.Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

        initComponentContext();
        injectFragment();
    }
}
