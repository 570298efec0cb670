/*
 * Single call that fills DKEpubReaderActivity's dependencies; Hilt_DKEpubReaderActivity.inject
 * invokes it once.
 */
package com.obnomex.app.epubreader;

public interface EpubReaderActivityInjector {

    void inject (DKEpubReaderActivity activity);
}
