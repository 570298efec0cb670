/*
 * Single call that fills MagazinesFragment's dependencies; MagazinesBaseFragment.inject calls it.
 */
package com.obnomex.app.main.archive.magazines.ui;

public interface MagazinesFragmentInjector {
    
    void inject (MagazinesFragment fragment);
}
