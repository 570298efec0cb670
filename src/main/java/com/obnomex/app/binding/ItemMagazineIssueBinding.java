/*
 * Inflates one magazine issue row and exposes typed references to its cover image and remove
 * button. inflate checks seven ids in a fixed order before the binding exists: barrier, cover,
 * download icon, download progress, download size text, remove button and title label. The first
 * absent one throws a NullPointerException naming the resource. The parent supplies LayoutParams,
 * and the row is added to it only when attachToParent is true. The row root must be a
 * ConstraintLayout.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import delius.klasing.android.R;

/**
 * View binding for item_magazine_issue.xml.
 */
public final class ItemMagazineIssueBinding {
    /**
     * The ConstraintLayout root of the row, returned by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Cover image view found by id issue_cover; it must be an AppCompatImageView.
     */
    @NonNull
    public final AppCompatImageView issueCover;

    /**
     * The remove control is an AppCompatTextView found by id issue_removeButton, so click handling
     * is attached to a text view.
     */
    @NonNull
    public final AppCompatTextView issueRemoveButton;

    private ItemMagazineIssueBinding(@NonNull ConstraintLayout rootView,
            @NonNull Barrier issueBarrier, @NonNull AppCompatImageView issueCover,
            @NonNull AppCompatImageView issueDownloadIcon,
            @NonNull LinearProgressIndicator issueDownloadProgress,
            @NonNull AppCompatTextView issueDownloadSizeText,
            @NonNull AppCompatTextView issueRemoveButton,
            @NonNull AppCompatTextView issueTitleLabel) {
        this.rootView = rootView;
        this.issueCover = issueCover;
        this.issueRemoveButton = issueRemoveButton;
    }

    /**
     * parent may be null only when attachToParent is false; the true branch calls parent.addView
     * without a null check.
     */
    @NonNull
    public static ItemMagazineIssueBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the inflater returns the row itself, which the lookups below
        // need as their root. With true it would return the parent.
        @NonNull
        View root_id = inflater.inflate(R.layout.item_magazine_issue, parent, false);
        // The row is added here, before the lookups, so the caller gets the attached row without a
        // second call.
        if (attachToParent) {
            parent.addView(root_id);
        }
        // A Barrier is a ConstraintLayout helper with its own id, so findViewById can find it and
        // its absence is treated like any missing child.
        @NonNull Barrier issueBarrier = root_id.findViewById(R.id.issue_barrier);
        if (issueBarrier == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(
                            root_id.getResources().getResourceName(R.id.issue_barrier)));
        } else {
            @NonNull AppCompatImageView issueCover = root_id.findViewById(R.id.issue_cover);
            // Only the first absent id in this chain is reported, so fixing one missing view can
            // reveal the next on the following run.
            if (issueCover == null) {
                throw new NullPointerException(
                        "Missing required view with ID: ".concat(
                                root_id.getResources().getResourceName(R.id.issue_cover)));
            } else {
                @NonNull AppCompatImageView issueDownloadIcon =
                        root_id.findViewById(R.id.issue_downloadIcon);
                if (issueDownloadIcon == null) {
                    throw new NullPointerException(
                            "Missing required view with ID: ".concat(
                                    root_id.getResources()
                                            .getResourceName(R.id.issue_downloadIcon)));
                } else {
                    // This indicator and the two download views are checked for presence here, so
                    // a layout without them fails at inflation rather than later.
                    @NonNull
                    LinearProgressIndicator issueDownloadProgress =
                            root_id.findViewById(R.id.issue_downloadProgress);
                    if (issueDownloadProgress == null) {
                        throw new NullPointerException(
                                "Missing required view with ID: ".concat(
                                        root_id.getResources()
                                                .getResourceName(R.id.issue_downloadProgress)));
                    } else {
                        @NonNull
                        AppCompatTextView issueDownloadSizeText =
                                root_id.findViewById(R.id.issue_downloadSizeText);
                        if (issueDownloadSizeText == null) {
                            throw new NullPointerException(
                                    "Missing required view with ID: ".concat(
                                            root_id.getResources()
                                                    .getResourceName(R.id.issue_downloadSizeText)));
                        } else {
                            @NonNull AppCompatTextView issueRemoveButton =
                                    root_id.findViewById(R.id.issue_removeButton);
                            if (issueRemoveButton == null) {
                                throw new NullPointerException(
                                        "Missing required view with ID: ".concat(
                                                root_id.getResources()
                                                        .getResourceName(R.id.issue_removeButton)));
                            } else {
                                @NonNull
                                AppCompatTextView issueTitleLabel =
                                        root_id.findViewById(R.id.issue_titleLabel);
                                // Last required child. After it is found, only the root cast can
                                // still fail.
                                if (issueTitleLabel == null) {
                                    throw new NullPointerException(
                                            "Missing required view with ID: ".concat(
                                                    root_id.getResources()
                                                            .getResourceName(
                                                                    R.id.issue_titleLabel)));
                                } else {
                                    // The ConstraintLayout cast runs after every lookup has
                                    // passed, so a wrong root type throws ClassCastException here.
                                    return new ItemMagazineIssueBinding((ConstraintLayout) root_id,
                                            issueBarrier, issueCover, issueDownloadIcon,
                                            issueDownloadProgress, issueDownloadSizeText,
                                            issueRemoveButton, issueTitleLabel);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the row root that inflate produced.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
