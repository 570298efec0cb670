/*
 * Wraps an existing tab bar view without inflating anything. The root is a LinearLayoutCompat
 * holding four tabs (books, kiosk, magazines, settings), each made of an AppCompatTextView and a
 * FrameLayout container. bind checks all eight ids in a fixed order, alternating text view and
 * container per tab, and throws a NullPointerException naming the first absent one. The four text
 * views are exposed as fields; ActivityMainBinding calls bind on its included tab bar.
 */
package com.obnomex.app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import delius.klasing.android.R;

/**
 * View binding for the bottom tab navigation bar.
 */
public final class NavigationBarBinding {
    /**
     * The bar's LinearLayoutCompat root; bind casts to this type after all children are found.
     */
    @NonNull
    private final LinearLayoutCompat rootView;

    /**
     * Books tab label, id navigation_books; click and selection state are set on this text view.
     */
    @NonNull
    public final AppCompatTextView navigationBooks;

    /**
     * Kiosk tab label, id navigation_kiosk.
     */
    @NonNull
    public final AppCompatTextView navigationKiosk;

    /**
     * Magazines tab label, id navigation_magazines.
     */
    @NonNull
    public final AppCompatTextView navigationMagazines;

    /**
     * Settings tab label, id navigation_settings.
     */
    @NonNull
    public final AppCompatTextView navigationSettings;

    /**
     * Only bind calls this, with all eight child views already checked for presence.
     */
    private NavigationBarBinding(@NonNull LinearLayoutCompat rootView,
            @NonNull AppCompatTextView navigationBooks,
            @NonNull FrameLayout navigationBooksContainer,
            @NonNull AppCompatTextView navigationKiosk,
            @NonNull FrameLayout navigationKioskContainer,
            @NonNull AppCompatTextView navigationMagazines,
            @NonNull FrameLayout navigationMagazinesContainer,
            @NonNull AppCompatTextView navigationSettings,
            @NonNull FrameLayout navigationSettingsContainer) {
        this.rootView = rootView;
        this.navigationBooks = navigationBooks;
        this.navigationKiosk = navigationKiosk;
        this.navigationMagazines = navigationMagazines;
        this.navigationSettings = navigationSettings;
    }

    /**
     * bind only reads views that already exist: it does not attach, detach or inflate, and the
     * caller keeps ownership of rootView.
     */
    @NonNull
    public static NavigationBarBinding bind(@NonNull View rootView) {
        // findViewById searches rootView and its descendants, so the ids must be inside the bar,
        // not elsewhere in the activity.
        @NonNull AppCompatTextView navigationBooks = rootView.findViewById(R.id.navigation_books);
        if (navigationBooks == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(
                            rootView.getResources().getResourceName(R.id.navigation_books)));
        } else {
            // Each tab's FrameLayout container must exist as well as its label; a layout that
            // drops a container fails here even if the text view is present.
            @NonNull
            FrameLayout navigationBooksContainer =
                    rootView.findViewById(R.id.navigation_books_container);
            if (navigationBooksContainer == null) {
                throw new NullPointerException(
                        "Missing required view with ID: ".concat(
                                rootView.getResources()
                                        .getResourceName(R.id.navigation_books_container)));
            } else {
                @NonNull
                AppCompatTextView navigationKiosk = rootView.findViewById(R.id.navigation_kiosk);
                // Check order decides the error reported: with both kiosk views missing, only
                // navigation_kiosk is named.
                if (navigationKiosk == null) {
                    throw new NullPointerException(
                            "Missing required view with ID: ".concat(
                                    rootView.getResources()
                                            .getResourceName(R.id.navigation_kiosk)));
                } else {
                    @NonNull
                    FrameLayout navigationKioskContainer =
                            rootView.findViewById(R.id.navigation_kiosk_container);
                    // Typed as FrameLayout: a view with this id of another type throws
                    // ClassCastException at assignment, before the null check.
                    if (navigationKioskContainer == null) {
                        throw new NullPointerException(
                                "Missing required view with ID: ".concat(
                                        rootView.getResources()
                                                .getResourceName(
                                                        R.id.navigation_kiosk_container)));
                    } else {
                        @NonNull
                        AppCompatTextView navigationMagazines =
                                rootView.findViewById(R.id.navigation_magazines);
                        if (navigationMagazines == null) {
                            throw new NullPointerException(
                                    "Missing required view with ID: ".concat(
                                            rootView.getResources()
                                                    .getResourceName(R.id.navigation_magazines)));
                        } else {
                            @NonNull
                            FrameLayout navigationMagazinesContainer =
                                    rootView.findViewById(R.id.navigation_magazines_container);
                            // The magazines container follows the same rule as the others: missing
                            // means a NullPointerException naming navigation_magazines_container.
                            if (navigationMagazinesContainer == null) {
                                throw new NullPointerException(
                                        "Missing required view with ID: ".concat(
                                                rootView.getResources()
                                                        .getResourceName(
                                                                R.id.navigation_magazines_container)));
                            } else {
                                @NonNull
                                AppCompatTextView navigationSettings =
                                        rootView.findViewById(R.id.navigation_settings);
                                if (navigationSettings == null) {
                                    throw new NullPointerException(
                                            "Missing required view with ID: ".concat(
                                                    rootView.getResources()
                                                            .getResourceName(
                                                                    R.id.navigation_settings)));
                                } else {
                                    @NonNull
                                    FrameLayout navigationSettingsContainer =
                                            rootView.findViewById(R.id.navigation_settings_container);
                                    // The last of the eight checks. After it passes, only the root
                                    // cast can still fail.
                                    if (navigationSettingsContainer == null) {
                                        throw new NullPointerException(
                                                "Missing required view with ID: ".concat(
                                                        rootView.getResources()
                                                                .getResourceName(
                                                                        R.id.navigation_settings_container)));
                                    } else {
                                        // The cast requires the bar root to be a
                                        // LinearLayoutCompat; otherwise ClassCastException is
                                        // thrown after all lookups have succeeded.
                                        return new NavigationBarBinding(
                                                (LinearLayoutCompat) rootView, navigationBooks,
                                                navigationBooksContainer, navigationKiosk,
                                                navigationKioskContainer, navigationMagazines,
                                                navigationMagazinesContainer, navigationSettings,
                                                navigationSettingsContainer);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the same view that was passed to bind.
     */
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }
}
