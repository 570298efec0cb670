/*
 * Single call that fills MagazinesListFragment's dependencies; MagazinesListBaseFragment.inject
 * calls it.
 */
package com.obnomex.app.main.archive.magazines.ui;

public interface MagazinesListFragmentInjector {

    void inject (MagazinesListFragment fragment);
}
