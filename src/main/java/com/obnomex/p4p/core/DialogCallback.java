package com.obnomex.p4p.core;

/** A dialog button action that the caller writes as onAction() (the purchases debug screen does). */
public abstract class DialogCallback extends DialogAction {
    public abstract void onAction();

    @Override
    public final void execute() {
        onAction();
    }
}
