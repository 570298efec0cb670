/*
 * Inflates the launcher activity layout and keeps its ConstraintLayout root. Before the binding is
 * built, it checks that the launcher host fragment container exists.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import delius.klasing.android.R;

/**
 * View binding for activity_launcher.xml.
 */
public final class ActivityLauncherBinding {
    /**
     * The inflated root. The cast in inflate requires the layout's top element to be a
     * ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    private ActivityLauncherBinding(@NonNull ConstraintLayout rootView,
            @NonNull FragmentContainerView launcherHostFragment) {
        this.rootView = rootView;
    }

    @NonNull
    public static ActivityLauncherBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout_* attributes only take effect once the
        // caller attaches the view, for example through setContentView.
        @NonNull View root_id = inflater.inflate(R.layout.activity_launcher, null, false);
        @NonNull FragmentContainerView launcherHostFragment =
                root_id.findViewById(R.id.launcher_host_fragment);
        // A missing container stops inflation with a NullPointerException that names the resource.
        if (launcherHostFragment == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(
                            root_id.getResources().getResourceName(R.id.launcher_host_fragment)));
        } else {
            return new ActivityLauncherBinding((ConstraintLayout) root_id, launcherHostFragment);
        }
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
