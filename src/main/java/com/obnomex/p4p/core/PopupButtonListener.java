package com.obnomex.p4p.core;

/** A popup button action that the caller writes as onClick() (the push-setup popup does). */
public abstract class PopupButtonListener extends DialogAction {
    public abstract void onClick();

    @Override
    public final void execute() {
        onClick();
    }
}
