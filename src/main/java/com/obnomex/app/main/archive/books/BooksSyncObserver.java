package com.obnomex.app.main.archive.books;

import androidx.lifecycle.Observer;

import com.obnomex.p4p.policies.bookmarks.cloud.CloudBookmarksPolicy;

/** Starts a cloud bookmark synchronization whenever the observed flag is false. */
public final class BooksSyncObserver implements Observer {

    public static final BooksSyncObserver INSTANCE = new BooksSyncObserver();

    @Override
    public final void onChanged(Object t) {
        // The cast unboxes the value, so null throws; only false starts a synchronization.
        if (!(Boolean) t)
            CloudBookmarksPolicy.get().synchronize();
    }

    private BooksSyncObserver() {
    }
}
