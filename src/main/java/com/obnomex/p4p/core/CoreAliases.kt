package com.obnomex.p4p.core

/** Names the callers use for core types. */
/** The result of the app init as MainViewModel hands it on: null until there is one. */
typealias AppInitState = ViewState?
typealias Callback = DialogAction
typealias ButtonCallback = DialogAction
