package com.obnomex.p4p.core

/** Names the callers use for core types. */
typealias AppInitState = ViewState
typealias Callback = DialogAction
typealias ButtonCallback = DialogAction
typealias PopupButtonListener = DialogAction
typealias DialogCallback = DialogAction
