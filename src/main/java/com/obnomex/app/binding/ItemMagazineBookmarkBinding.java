/*
 * Inflates one bookmark row and holds typed references to its cover image, name label, page
 * number, remove button, title label and download progress indicator. inflate passes the parent to
 * the inflater so the row gets LayoutParams from it, adds the row to the parent itself only when
 * asked, and then checks each required id in order. The first absent id throws a
 * NullPointerException naming that resource. The row root must be a ConstraintLayout, or the final
 * cast throws ClassCastException.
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
 * View binding for item_magazine_bookmark.xml.
 */
public final class ItemMagazineBookmarkBinding {
    /**
     * The row's ConstraintLayout, returned by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Cover image view; it must be an AppCompatImageView with id bookmark_cover.
     */
    @NonNull
    public final AppCompatImageView bookmarkCover;

    @NonNull
    public final AppCompatTextView bookmarkNameLabel;

    @NonNull
    public final AppCompatTextView bookmarkPageNumber;

    /**
     * The remove control is an AppCompatTextView, so click listeners for removing a bookmark are
     * set on a text view.
     */
    @NonNull
    public final AppCompatTextView bookmarkRemoveButton;

    @NonNull
    public final AppCompatTextView bookmarkTitleLabel;

    /**
     * Download progress bar for the bookmarked issue, looked up by id issue_downloadProgress.
     */
    @NonNull
    public final LinearProgressIndicator issueDownloadProgress;

    private ItemMagazineBookmarkBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView bookmarkCover,
            @NonNull AppCompatTextView bookmarkNameLabel,
            @NonNull AppCompatTextView bookmarkPageNumber,
            @NonNull AppCompatTextView bookmarkRemoveButton,
            @NonNull AppCompatTextView bookmarkTitleLabel,
            @NonNull LinearProgressIndicator issueDownloadProgress) {
        this.rootView = rootView;
        this.bookmarkCover = bookmarkCover;
        this.bookmarkNameLabel = bookmarkNameLabel;
        this.bookmarkPageNumber = bookmarkPageNumber;
        this.bookmarkRemoveButton = bookmarkRemoveButton;
        this.bookmarkTitleLabel = bookmarkTitleLabel;
        this.issueDownloadProgress = issueDownloadProgress;
    }

    /**
     * parent may be null only when attachToParent is false, because the true branch calls
     * parent.addView directly.
     */
    @NonNull
    public static ItemMagazineBookmarkBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false even when attaching: inflating with true would return the parent
        // instead of the row, and the lookups below need the row as root_id.
        @NonNull View root_id =
                inflater.inflate(R.layout.item_magazine_bookmark, parent, false);
        // Adding the row by hand keeps root_id pointing at the row. A RecyclerView adapter passes
        // false because RecyclerView adds item views itself.
        if (attachToParent) {
            parent.addView(root_id);
        }
        // The lookups search only this row's subtree, so the same ids in other rows or in the
        // parent cannot be picked up.
        @NonNull AppCompatImageView bookmarkCover = root_id.findViewById(R.id.bookmark_cover);
        if (bookmarkCover == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(
                            root_id.getResources().getResourceName(R.id.bookmark_cover)));
        } else {
            @NonNull
            AppCompatTextView bookmarkNameLabel =
                    root_id.findViewById(R.id.bookmark_nameLabel);
            // Each failure message comes from getResourceName, so it names the missing id in
            // package:type/entry form.
            if (bookmarkNameLabel == null) {
                throw new NullPointerException(
                        "Missing required view with ID: ".concat(
                                root_id.getResources()
                                        .getResourceName(R.id.bookmark_nameLabel)));
            } else {
                @NonNull AppCompatTextView bookmarkPageNumber =
                        root_id.findViewById(R.id.bookmark_pageNumber);
                if (bookmarkPageNumber == null) {
                    throw new NullPointerException(
                            "Missing required view with ID: ".concat(
                                    root_id.getResources()
                                            .getResourceName(R.id.bookmark_pageNumber)));
                } else {
                    @NonNull
                    AppCompatTextView bookmarkRemoveButton =
                            root_id.findViewById(R.id.bookmark_removeButton);
                    // Typed as AppCompatTextView: a view with this id of another type throws
                    // ClassCastException at assignment, before the null check runs.
                    if (bookmarkRemoveButton == null) {
                        throw new NullPointerException(
                                "Missing required view with ID: ".concat(
                                        root_id.getResources()
                                                .getResourceName(R.id.bookmark_removeButton)));
                    } else {
                        @NonNull
                        AppCompatTextView bookmarkTitleLabel =
                                root_id.findViewById(R.id.bookmark_titleLabel);
                        if (bookmarkTitleLabel == null) {
                            throw new NullPointerException(
                                    "Missing required view with ID: ".concat(
                                            root_id.getResources()
                                                    .getResourceName(
                                                            R.id.bookmark_titleLabel)));
                        } else {
                            @NonNull
                            LinearProgressIndicator issueDownloadProgress =
                                    root_id.findViewById(R.id.issue_downloadProgress);
                            // Last required child. If the progress indicator is present, only the
                            // root cast can still fail.
                            if (issueDownloadProgress == null) {
                                throw new NullPointerException(
                                        "Missing required view with ID: ".concat(
                                                root_id.getResources()
                                                        .getResourceName(
                                                                R.id.issue_downloadProgress)));
                            } else {
                                // The cast requires the layout root to be a ConstraintLayout; the
                                // child views have all been checked by now.
                                return new ItemMagazineBookmarkBinding((ConstraintLayout) root_id,
                                        bookmarkCover, bookmarkNameLabel, bookmarkPageNumber,
                                        bookmarkRemoveButton, bookmarkTitleLabel,
                                        issueDownloadProgress);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the row root that inflate produced, the view to place in a list or parent.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
