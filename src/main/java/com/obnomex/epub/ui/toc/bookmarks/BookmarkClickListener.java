/*
 * Click listener that passes one bookmark to the view model of the adapter that created it,
 * through onBookmarkClick.
 */
package com.obnomex.epub.ui.toc.bookmarks;

import android.view.View;

import app.reader.model.Bookmark;

import kotlin.jvm.internal.Intrinsics;

public final class BookmarkClickListener implements View.OnClickListener {
    public final Bookmark bookmark;

    public final BookmarksAdapter adapter;

    public BookmarkClickListener(BookmarksAdapter bookmarksAdapter, Bookmark bookmark) {
        this.adapter = bookmarksAdapter;
        this.bookmark = bookmark;
    }

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullParameter(this.adapter, "this$0");
        Intrinsics.checkNotNullParameter(this.bookmark, "$bookmark");
        // The view model is reached through BookmarksAdapter's static getViewModel accessor. The
        // bookmark passed is the one captured when this listener was built.
        BookmarksAdapter.getViewModel(this.adapter).onBookmarkClick(this.bookmark);
    }
}
