package com.obnomex.p4p.core;

/** The object on whose behalf an action (opening an issue, an article ...) runs. */
public interface ActionCaller {
}
