package com.obnomex.app.util

import androidx.lifecycle.a0
import androidx.lifecycle.t
import androidx.lifecycle.x

/**
 * Every observer is wrapped so it forwards only values set after it registered, unless
 * PreferFirstObserver holds one back.
 */
open class ObserverAwareLiveData<T>(private val config: DeliveryMode = DeliveryMode.Normal)
    : x<T>() {
    private val observers = b.e.c_2<PendingObserver<T>>(0)
    private var pendingDispatch = false

    override fun g(owner: t, observer: a0<in T>) {
        // An observer is registered once by identity. Repeats are ignored.
        if (observers.find { it.observer === observer } != null) return
        val pendingObserver = PendingObserver(observer).also {
            if (pendingDispatch) {
                pendingDispatch = false
                // Only the first observer registered after a value set with no observers receives
                // it. The flag is cleared here.
                it.markPending()
            }
        }
        observers.add(pendingObserver)

        super.g(owner, pendingObserver)
    }

    override fun h(observer: a0<in T>) {
        if (observers.find { it.observer === observer } != null) return
        val pendingObserver = PendingObserver(observer)
        observers.add(pendingObserver)
        super.h(pendingObserver)
    }

    override fun l(observer: a0<in T>) {
        // Accepts either the wrapper or the original observer. The original is matched with ==.
        if (observer is PendingObserver && observers.remove(observer)) {
            super.l(observer)
        } else {
            val iterator = observers.iterator()
            while (iterator.hasNext()) {
                val o = iterator.next()
                if (o.observer == observer) {
                    iterator.remove()
                    super.l(o)
                    break
                }
            }
        }
    }

    override fun n(value: T) {
        if (config == DeliveryMode.PreferFirstObserver && observers.isEmpty()) {
            // Let the next observer that registers receive the current value
            pendingDispatch = true
        }
        // Marked before the value is passed on, so each wrapper forwards this value once.
        observers.forEach { it.markPending() }
        super.n(value)
    }

    enum class DeliveryMode {
        Normal,
        PreferFirstObserver;
    }

    /**
     * Forwards a value only after markPending, then drops calls until it is marked again.
     */
    private class PendingObserver<T> constructor(val observer: a0<in T>) : a0<T> {
        private var pending = false
        override fun a(value: T) {
            if (pending) {
                pending = false
                observer.a(value)
            }
        }

        fun markPending() {
            pending = true
        }
    }
}
