/*
 * Binds an existing text size panel view. bind checks the large and small A icons, the back button
 * and the slider, in that order. The constructor then looks up the popup background itself, so
 * four ids are checked in bind and one more during construction. The root must be a
 * ConstraintLayout. The back button, slider and background are exposed so callers can attach
 * listeners.
 */
package com.obnomex.app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.slider.Slider;

import delius.klasing.android.R;

import java.util.Objects;

/**
 * View binding for the article text size panel.
 */
public final class PdfReaderTextSizeBinding {
    /**
     * The panel's ConstraintLayout root, the same view that was passed to bind.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The back control, found by id pdfAVTextSizeBackBtn; it is a TextView, so the click listener
     * goes on a text view.
     */
    @NonNull
    public final TextView textSizeBackButton;

    /**
     * Material Slider found by id pdfAVTextSizeSlider; callers read or listen to its float value.
     */
    @NonNull
    public final Slider textSizeSlider;

    /** The dimmed area around the panel (pdfAVTextSizePopupBackground): a tap there closes the popup. */
    @NonNull
    public final View popupBackground;

    /**
     * The background lookup runs here, after bind's four checks. Its failure message is fixed
     * text, not a resource name from getResourceName. bind passes the same root object as both
     * rootView and rootLayout.
     */
    private PdfReaderTextSizeBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView pdfAVBigAIcon, @NonNull ImageView pdfAVSmallAIcon,
            @NonNull TextView textSizeBackButton, @NonNull Slider textSizeSlider,
            @NonNull ConstraintLayout rootLayout) {
        this.rootView = rootView;
        this.textSizeBackButton = textSizeBackButton;
        this.textSizeSlider = textSizeSlider;
        // The search starts at the ConstraintLayout root, so the background view must be inside
        // the panel's own subtree.
        this.popupBackground = Objects.requireNonNull(rootView.findViewById(R.id.pdfAVTextSizePopupBackground),
                "Missing required view with ID: pdfAVTextSizePopupBackground");
    }

    /**
     * bind does no inflating or attaching; rootView must already hold the panel's views.
     */
    @NonNull
    public static PdfReaderTextSizeBinding bind(@NonNull View rootView) {
        @NonNull ImageView pdfAVBigAIcon = rootView.findViewById(R.id.pdfAVBigAIcon);
        if (pdfAVBigAIcon == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(
                            rootView.getResources().getResourceName(R.id.pdfAVBigAIcon)));
        } else {
            // Each missing icon throws a NullPointerException whose message ends with that icon's
            // full resource name.
            @NonNull ImageView pdfAVSmallAIcon = rootView.findViewById(R.id.pdfAVSmallAIcon);
            if (pdfAVSmallAIcon == null) {
                throw new NullPointerException(
                        "Missing required view with ID: ".concat(
                                rootView.getResources()
                                        .getResourceName(R.id.pdfAVSmallAIcon)));
            } else {
                @NonNull TextView textSizeBackButton =
                        rootView.findViewById(R.id.pdfAVTextSizeBackBtn);
                if (textSizeBackButton == null) {
                    throw new NullPointerException(
                            "Missing required view with ID: ".concat(
                                    rootView.getResources()
                                            .getResourceName(R.id.pdfAVTextSizeBackBtn)));
                } else {
                    // If the slider is present, only the background lookup in the constructor and
                    // the root casts can still fail.
                    @NonNull Slider textSizeSlider = rootView.findViewById(R.id.pdfAVTextSizeSlider);
                    if (textSizeSlider == null) {
                        throw new NullPointerException(
                                "Missing required view with ID: ".concat(
                                        rootView.getResources()
                                                .getResourceName(R.id.pdfAVTextSizeSlider)));
                    } else {
                        // Both casts require the root to be a ConstraintLayout; a different type
                        // throws ClassCastException before the constructor runs.
                        return new PdfReaderTextSizeBinding((ConstraintLayout) rootView,
                                pdfAVBigAIcon, pdfAVSmallAIcon, textSizeBackButton,
                                textSizeSlider, (ConstraintLayout) rootView);
                    }
                }
            }
        }
    }

    /**
     * Returns the panel root given to bind.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
