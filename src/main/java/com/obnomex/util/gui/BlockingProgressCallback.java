package com.obnomex.util.gui;

/** Told when a server call starts and ends that the user has to wait for. */
public interface BlockingProgressCallback {
    void showBlockingProgressDialog();

    void hideBlockingProgressDialog();
}
