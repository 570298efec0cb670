/*
 * Observer that refreshes the search fragment's adapter when an emitted OnceValue yields true.
 */
package com.obnomex.epub.ui.search;

import androidx.lifecycle.Observer;

import app.ui.support.OnceValue;

import kotlin.jvm.internal.Intrinsics;

public final class SearchResultObserver implements Observer {
    public final SearchFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        OnceValue onceValue = (OnceValue) obj;
        Intrinsics.checkNotNullParameter(this.fragment, "this$0");
        // The value is taken from the OnceValue. A null or false result leaves the adapter
        // untouched, so only an explicit true triggers refresh().
        Boolean triggered = (Boolean) onceValue.take();
        if (triggered != null && triggered.booleanValue()) {
            this.fragment.getAdapter().refresh();
        }
    }

    public SearchResultObserver(SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }
}
