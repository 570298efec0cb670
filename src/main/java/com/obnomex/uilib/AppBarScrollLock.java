package com.obnomex.uilib;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

/** Stops an app bar from scrolling away with the content (e.g. while a list is empty) and lets it again. */
public class AppBarScrollLock {
    private final AppBarLayout appBar;
    private final int scrollFlags;

    /** The scroll flags of the app bar's first child are the ones unlocking restores. */
    public AppBarScrollLock(AppBarLayout appBar) {
        this.appBar = appBar;
        this.scrollFlags = ((AppBarLayout.LayoutParams) appBar.getChildAt(0).getLayoutParams()).getScrollFlags();
    }

    public void setLocked(boolean locked) {
        View bar = appBar.getChildAt(0);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) bar.getLayoutParams();
        params.setScrollFlags(locked ? 0 : scrollFlags);
        bar.setLayoutParams(params);
        if (locked) appBar.setExpanded(true, false);
    }
}
