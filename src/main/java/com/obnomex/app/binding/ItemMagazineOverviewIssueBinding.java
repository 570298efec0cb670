/*
 * Inflates one issue tile for the magazine overview and exposes its cover image and name label.
 * inflate checks five ids in order (cover, download icon, download progress, download size text,
 * name label) and throws a NullPointerException naming the first one absent. The parent supplies
 * LayoutParams, and the tile is added to it only when attachToParent is true. The root must be a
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
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import delius.klasing.android.R;

/**
 * View binding for item_magazine_overview_issue.xml.
 */
public final class ItemMagazineOverviewIssueBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Cover image view found by id issue_cover; it must be an AppCompatImageView.
     */
    @NonNull
    public final AppCompatImageView issueCover;

    /**
     * Label found by id issue_nameLabel, an AppCompatTextView.
     */
    @NonNull
    public final AppCompatTextView issueNameLabel;

    private ItemMagazineOverviewIssueBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView issueCover,
            @NonNull AppCompatImageView issueDownloadIcon,
            @NonNull LinearProgressIndicator issueDownloadProgress,
            @NonNull AppCompatTextView issueDownloadSizeText,
            @NonNull AppCompatTextView issueNameLabel) {
        this.rootView = rootView;
        this.issueCover = issueCover;
        this.issueNameLabel = issueNameLabel;
    }

    /**
     * parent may be null only when attachToParent is false, because the true branch calls
     * parent.addView.
     */
    @NonNull
    public static ItemMagazineOverviewIssueBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes the inflater return the tile itself, which the lookups need as
        // their root, while the parent still supplies LayoutParams.
        @NonNull
        View root_id = inflater.inflate(R.layout.item_magazine_overview_issue, parent, false);
        if (attachToParent) {
            parent.addView(root_id);
        }
        // Lookups stay inside this tile's subtree, so the same ids in sibling tiles do not
        // interfere.
        @NonNull AppCompatImageView issueCover = root_id.findViewById(R.id.issue_cover);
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
                                root_id.getResources().getResourceName(R.id.issue_downloadIcon)));
            } else {
                // The download icon, progress indicator and size text must exist, even though they
                // are looked up here only to check that they are present.
                @NonNull LinearProgressIndicator issueDownloadProgress =
                        root_id.findViewById(R.id.issue_downloadProgress);
                if (issueDownloadProgress == null) {
                    throw new NullPointerException(
                            "Missing required view with ID: ".concat(
                                    root_id.getResources()
                                            .getResourceName(R.id.issue_downloadProgress)));
                } else {
                    @NonNull AppCompatTextView issueDownloadSizeText =
                            root_id.findViewById(R.id.issue_downloadSizeText);
                    if (issueDownloadSizeText == null) {
                        throw new NullPointerException(
                                "Missing required view with ID: ".concat(
                                        root_id.getResources()
                                                .getResourceName(R.id.issue_downloadSizeText)));
                    } else {
                        // The last required child; the failure message names issue_nameLabel
                        // through getResourceName.
                        @NonNull AppCompatTextView issueNameLabel =
                                root_id.findViewById(R.id.issue_nameLabel);
                        if (issueNameLabel == null) {
                            throw new NullPointerException(
                                    "Missing required view with ID: ".concat(
                                            root_id.getResources()
                                                    .getResourceName(R.id.issue_nameLabel)));
                        } else {
                            // The ConstraintLayout cast runs only after every child was found; a
                            // different root type throws ClassCastException here.
                            return new ItemMagazineOverviewIssueBinding((ConstraintLayout) root_id,
                                    issueCover, issueDownloadIcon, issueDownloadProgress,
                                    issueDownloadSizeText, issueNameLabel);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the tile root produced by inflate.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
