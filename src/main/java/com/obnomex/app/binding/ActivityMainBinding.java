/*
 * Inflates the main activity layout, whose root is a DrawerLayout, and checks the required views
 * one at a time in a fixed order. The order is: bottom navigation view, content view, drawer and
 * main nav host fragment containers, then the included tab bar. The first id that is absent throws
 * a NullPointerException naming that resource, and nothing is returned. When every view exists,
 * the tab bar view is wrapped by NavigationBarBinding.bind and all references go into one binding
 * whose fields are final. getRoot and drawerLayout return the same DrawerLayout object.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import delius.klasing.android.R;

/**
 * View binding for activity_main.xml.
 */
public final class ActivityMainBinding {
    /**
     * Same object as drawerLayout, kept private and reached through getRoot.
     */
    @NonNull
    private final androidx.drawerlayout.widget.DrawerLayout rootView;

    @NonNull
    public final com.google.android.material.bottomnavigation.BottomNavigationView bottomNavigationView;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout contentView;

    @NonNull
    public final androidx.drawerlayout.widget.DrawerLayout drawerLayout;

    /**
     * Typed binding for the included tab bar. Its own eight required children were already checked
     * by NavigationBarBinding.bind before this object was built.
     */
    @NonNull
    public final NavigationBarBinding navigationBar;

    private ActivityMainBinding(@NonNull DrawerLayout rootView,
            @NonNull BottomNavigationView bottomNavigationView,
            @NonNull ConstraintLayout contentView,
            @NonNull DrawerLayout drawerLayout,
            @NonNull FragmentContainerView drawerNavHostFragment,
            @NonNull FragmentContainerView mainNavHostFragment,
            @NonNull NavigationBarBinding navigationBar) {
        this.rootView = rootView;
        this.bottomNavigationView = bottomNavigationView;
        this.contentView = contentView;
        this.drawerLayout = drawerLayout;
        this.navigationBar = navigationBar;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attachToRoot false returns the layout's own root, not a container.
        // The caller attaches it, usually with setContentView(getRoot()).
        @NonNull View root_id = inflater.inflate(R.layout.activity_main, null, false);
        @NonNull BottomNavigationView bottomNavigationView =
                root_id.findViewById(R.id.bottom_navigation_view);
        // Resources.getResourceName returns the package:type/entry form, so the message shows
        // which id is missing instead of its integer value.
        if (bottomNavigationView == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(
                            root_id.getResources()
                                    .getResourceName(R.id.bottom_navigation_view)));
        } else {
            @NonNull ConstraintLayout contentView = root_id.findViewById(R.id.content_view);
            if (contentView == null) {
                throw new NullPointerException(
                        "Missing required view with ID: ".concat(
                                root_id.getResources().getResourceName(R.id.content_view)));
            } else {
                // The root view itself is the drawer layout.
                @NonNull DrawerLayout drawerLayout = (DrawerLayout) root_id;
                // The two nav host containers are only checked for presence here, so a layout
                // without either one fails before the binding exists.
                @NonNull FragmentContainerView drawerNavHostFragment =
                        root_id.findViewById(R.id.drawer_nav_host_fragment);
                if (drawerNavHostFragment == null) {
                    throw new NullPointerException(
                            "Missing required view with ID: ".concat(
                                    root_id.getResources()
                                            .getResourceName(R.id.drawer_nav_host_fragment)));
                } else {
                    @NonNull FragmentContainerView mainNavHostFragment =
                            root_id.findViewById(R.id.main_nav_host_fragment);
                    if (mainNavHostFragment == null) {
                        throw new NullPointerException(
                                "Missing required view with ID: ".concat(
                                        root_id.getResources()
                                                .getResourceName(R.id.main_nav_host_fragment)));
                    } else {
                        // Looked up as a plain View, because the typed check happens inside
                        // NavigationBarBinding.bind, which casts this view to LinearLayoutCompat.
                        @NonNull View _navigationBar =
                                root_id.findViewById(R.id.tab_bottom_navigation);
                        if (_navigationBar == null) {
                            throw new NullPointerException(
                                    "Missing required view with ID: ".concat(
                                            root_id.getResources()
                                                    .getResourceName(
                                                            R.id.tab_bottom_navigation)));
                        } else {
                            @NonNull
                            NavigationBarBinding navigationBar =
                                    NavigationBarBinding.bind(_navigationBar);
                            // The DrawerLayout cast already ran in the drawerLayout step. A layout
                            // whose root is another type throws ClassCastException there, after
                            // only the first two lookups have passed.
                            return new ActivityMainBinding((DrawerLayout) root_id,
                                    bottomNavigationView, contentView, drawerLayout,
                                    drawerNavHostFragment, mainNavHostFragment,
                                    navigationBar);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the DrawerLayout root, the view to hand to setContentView. It is the same instance
     * exposed as drawerLayout.
     */
    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }
}
