package com.obnomex.events

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference

/**
 * The app-wide bus of named events ("evAppInitDone", "evIssueDirUpdate", ...). Listeners are held
 * weakly (nothing in the app unregisters) and are called on the main thread: a post from the main
 * thread is delivered at once, a post from another thread is handed to the main looper.
 */
object EventBus {
    private val listeners = HashMap<String, MutableList<WeakReference<EventListener>>>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Adds [listener] for [eventName]; adding the same listener twice keeps one entry. */
    @JvmStatic
    fun register(eventName: String, listener: EventListener) {
        synchronized(listeners) {
            val list = listeners.getOrPut(eventName) { ArrayList() }
            list.removeAll { it.get() == null }
            if (list.none { it.get() === listener }) list.add(WeakReference(listener))
        }
    }

    @JvmStatic
    fun addListener(eventName: String, listener: EventListener) = register(eventName, listener)

    @JvmStatic
    fun subscribe(eventName: String, listener: EventListener) = register(eventName, listener)

    @JvmStatic
    fun unregister(eventName: String, listener: EventListener) {
        synchronized(listeners) { listeners[eventName]?.removeAll { it.get() == null || it.get() === listener } }
    }

    /** Posts [eventName] with [data] to every listener registered for it. */
    @JvmStatic
    fun post(eventName: String, data: Any?) {
        if (Looper.myLooper() == Looper.getMainLooper()) deliver(eventName, data)
        else mainHandler.post { deliver(eventName, data) }
    }

    private fun deliver(eventName: String, data: Any?) {
        val targets = synchronized(listeners) { listeners[eventName]?.mapNotNull { it.get() } } ?: return
        for (listener in targets) listener.uiEvent(eventName, data)
    }
}

/** The same bus under the names the callers use. */
typealias EventManager = EventBus
typealias EventCenter = EventBus
typealias EventDispatcher = EventBus
typealias Events = EventBus
