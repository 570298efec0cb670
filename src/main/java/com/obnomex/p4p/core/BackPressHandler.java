package com.obnomex.p4p.core;

import androidx.activity.OnBackPressedCallback;

/** A back-press callback for the activity's OnBackPressedDispatcher; subclasses act in onBackPress. */
public abstract class BackPressHandler extends OnBackPressedCallback {
    public BackPressHandler() {
        super(true);
    }

    public abstract void onBackPress();

    @Override
    public void handleOnBackPressed() {
        onBackPress();
    }
}
