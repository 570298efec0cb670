/*
 * Single call that fills BookmarksListFragment's dependencies; BookmarksListBaseFragment.inject
 * invokes it.
 */
package com.obnomex.app.main.archive.magazines.ui;

public interface BookmarksListFragmentInjector {

    void inject (BookmarksListFragment fragment);

}
