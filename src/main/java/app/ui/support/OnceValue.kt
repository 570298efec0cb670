package app.ui.support

/**
 * This wrapper can be used to make sure that value can be accessed only once.
 */
class OnceValue<T>(private val value: T) {

    private var consumed: Boolean = false

    /**
     * Returns `value` if it has never been consumed, otherwise returns `null`.
     */
    public fun take(): T? {
        // A null value looks the same as an already consumed one.
        if (consumed) return null
        consumed = true
        return value
    }
}
