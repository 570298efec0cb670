package com.obnomex.app.base

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView

/**
 * Base class for all view holders that act as a [LifecycleOwner].
 *
 * Override [getLifecycleRegistry] and save the lifecycle of the view holder into a val/var and
 * return the value. [markResumed] moves it to RESUMED when the view holder is attached,
 * [markDestroyed] moves it to DESTROYED when it is detached.
 */
abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LifecycleOwner {

    /**
     * Must return the same registry on every call. A new registry per call would lose the state
     * set by markResumed and markDestroyed, and observers added through getLifecycle.
     */
    abstract val lifecycleRegistry: LifecycleRegistry

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    open fun markResumed() {
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    /** Called after [markResumed] when the holder is attached: holders observe their data here. */
    open fun markAttached() {
    }

    open fun markDestroyed() {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }
}
