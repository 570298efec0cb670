package com.obnomex.epub.ui.toc.bookmarks;

import android.view.View;

import app.reader.model.Bookmark;

import kotlin.jvm.internal.Intrinsics;

/**
 * Click handler tied to one bookmark. A tap passes that bookmark to the adapter's view model
 * through onBookmarkClick.
 */
public final class BookmarkClickListener implements View.OnClickListener {
    public final Bookmark bookmark;

    public final BookmarksAdapter adapter;

    public BookmarkClickListener(BookmarksAdapter bookmarksAdapter, Bookmark bookmark) {
        this.adapter = bookmarksAdapter;
        this.bookmark = bookmark;
    }

    @Override
    public final void onClick(View view) {
        BookmarksAdapter bookmarksAdapter = this.adapter;
        Bookmark bookmark = this.bookmark;
        Intrinsics.checkNotNullParameter(bookmarksAdapter, "this$0");
        Intrinsics.checkNotNullParameter(bookmark, "$bookmark");
        BookmarksAdapter.getViewModel(bookmarksAdapter).onBookmarkClick(bookmark);
    }
}
