package com.obnomex.app.navigation

/**
 * A UI event holding a single value. Each value is sent once.
 */
class ConsumableEvent<T>(private val value: T) : NavigationEvent() {
    /**
     * Returns null after the first call, and also when the value itself is null.
     */
    fun consume(): T? {
        return if (isHandled) {
            null
        } else {
            val originValue = value
            markHandled()
            originValue
        }
    }
}
