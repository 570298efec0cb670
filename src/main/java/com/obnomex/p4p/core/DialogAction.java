package com.obnomex.p4p.core;

/** What a dialog button does when the user presses it. */
public abstract class DialogAction {
    public abstract void execute();
}
