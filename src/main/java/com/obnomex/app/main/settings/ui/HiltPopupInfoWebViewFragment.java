/*
 * Adds a second Hilt layer for the popup variant on top of InfoWebViewFragment. It keeps its own
 * context wrapper, flag and injected marker, and overrides injectInfoWebViewFragment so that
 * injection goes through the popup injector with a PopupInfoWebViewFragment. Both onAttach
 * overloads call the parent first, then build the wrapper and inject.
 */
package com.obnomex.app.main.settings.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class HiltPopupInfoWebViewFragment extends InfoWebViewFragment {
    /**
     * Kept apart from any wrapper the parent holds; getContext here returns this one, built from
     * the result of super.getContext().
     */
    private ContextWrapper contextWrapper2;
    private boolean hasHiltContext2;
    /**
     * Tracks injection at this level only, so the override injects at most once however many times
     * it is called.
     */
    private boolean injected2 = false;

    private void ensureContextWrapper() {
        if (this.contextWrapper2 == null) {
            this.contextWrapper2 = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.hasHiltContext2 = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override // androidx.fragment.app.Fragment
    public Context getContext() {
        if (super.getContext() == null && !this.hasHiltContext2) {
            return null;
        }
        ensureContextWrapper();
        return this.contextWrapper2;
    }

    @Override // com.obnomex.app.main.settings.ui.InfoWebViewFragment
    protected void injectInfoWebViewFragment() {
        // There is no call to super here, so the parent's inject method does not run through this
        // path.
        if (!this.injected2) {
            this.injected2 = true;
            ((PopupInfoWebViewFragmentInjector) generatedComponent()).injectPopupInfoWebViewFragment((PopupInfoWebViewFragment) this);
        }
    }

    @Override // com.obnomex.app.main.settings.ui.InfoWebViewFragment, androidx.fragment.app.Fragment
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        injectInfoWebViewFragment();
    }

    @Override // com.obnomex.app.main.settings.ui.InfoWebViewFragment, androidx.fragment.app.Fragment
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        // Wraps whatever inflater the parent returns in another fragment-bound context.
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }

    @Override // com.obnomex.app.main.settings.ui.InfoWebViewFragment, androidx.fragment.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.contextWrapper2;
        dagger.hilt.internal.Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        injectInfoWebViewFragment();
    }
}
