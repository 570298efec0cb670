/*
 * LiveData that delivers to an observer only the values set after it registered, not the value
 * already held. Each observer is wrapped in a PendingObserver, setValue marks every wrapper
 * pending before it dispatches, and a wrapper forwards a value only while it is pending. In
 * PreferFirstObserver mode, a value set while nobody observes goes to the next observer added
 * through observe.
 */
package com.obnomex.app.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

open class ObserverAwareLiveData<T>(private val config: DeliveryMode = DeliveryMode.Normal)
    : MediatorLiveData<T>() {
    private val observers = androidx.collection.ArraySet<PendingObserver<T>>(0)
    /**
     * Set when a value arrives with no observers in PreferFirstObserver mode; the next observe
     * call clears it, so only that one observer receives the value.
     */
    private var pendingDispatch = false

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Registering the same observer instance again is ignored, so each observer has exactly
        // one wrapper.
        if (observers.find { it.observer === observer } != null) return
        val pendingObserver = PendingObserver(observer).also {
            if (pendingDispatch) {
                pendingDispatch = false
                it.markPending()
            }
        }
        observers.add(pendingObserver)

        super.observe(owner, pendingObserver)
    }

    override fun observeForever(observer: Observer<in T>) {
        if (observers.find { it.observer === observer } != null) return
        val pendingObserver = PendingObserver(observer)
        observers.add(pendingObserver)
        super.observeForever(pendingObserver)
    }

    override fun removeObserver(observer: Observer<in T>) {
        // LiveData may pass the wrapper itself; otherwise the wrapper is found by the observer it
        // wraps.
        if (observer is PendingObserver<*> && observers.remove(observer)) {
            super.removeObserver(observer)
        } else {
            val iterator = observers.iterator()
            while (iterator.hasNext()) {
                val o = iterator.next()
                if (o.observer == observer) {
                    iterator.remove()
                    super.removeObserver(o)
                    break
                }
            }
        }
    }

    override fun setValue(value: T) {
        if (config == DeliveryMode.PreferFirstObserver && observers.isEmpty()) {
            // Let the next observer that registers receive the current value
            pendingDispatch = true
        }
        // Marking the wrappers before super.setValue makes the dispatch that follows pass through.
        // An observer that is inactive stays pending and gets the latest value once it becomes
        // active.
        observers.forEach { it.markPending() }
        super.setValue(value)
    }

    enum class DeliveryMode {
        Normal,
        PreferFirstObserver;
    }

    private class PendingObserver<T> constructor(val observer: Observer<in T>) : Observer<T> {
        private var pending = false
        override fun onChanged(value: T) {
            if (pending) {
                pending = false
                observer.onChanged(value)
            }
        }

        fun markPending() {
            pending = true
        }
    }
}
