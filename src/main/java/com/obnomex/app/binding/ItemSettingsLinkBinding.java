/*
 * Inflates a settings link row whose whole layout is a single TextView. There are no child
 * lookups: the root itself is the bound view, and it is added to the parent only when
 * attachToParent is true.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import delius.klasing.android.R;

import java.util.Objects;

/**
 * View binding for item_settings_link.xml.
 */
public final class ItemSettingsLinkBinding {
    @NonNull
    private final TextView rootView;

    private ItemSettingsLinkBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public static ItemSettingsLinkBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, the inflater returns the TextView itself rather than the
        // parent.
        @NonNull View root_id = inflater.inflate(R.layout.item_settings_link, parent, false);
        if (attachToParent) {
            parent.addView(root_id);
        }
        // This throws NullPointerException with the message rootView if no view came back. The
        // cast below then requires the layout root to be a TextView.
        Objects.requireNonNull(root_id, "rootView");
        return new ItemSettingsLinkBinding((TextView) root_id);
    }

    @NonNull
    public TextView getRoot() {
        return rootView;
    }
}
