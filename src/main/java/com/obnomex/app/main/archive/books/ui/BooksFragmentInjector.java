/*
 * Single call that fills BooksFragment's dependencies; BooksFragmentBase.inject calls it once.
 */
package com.obnomex.app.main.archive.books.ui;

public interface BooksFragmentInjector {
    void inject(BooksFragment fragment);

}
