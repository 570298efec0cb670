package com.obnomex.events

/** Receives the named events posted on [EventBus]; returns true when it handled the event. */
interface EventListener {
    fun uiEvent(eventName: String?, data: Any?): Boolean
}
