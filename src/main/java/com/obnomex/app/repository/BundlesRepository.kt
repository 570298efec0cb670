/*
 * Publishes the purchase store from the current view state, refreshed on construction and whenever
 * app init completes.
 */
package com.obnomex.app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.config.PurchaseStore
import com.obnomex.events.EventListener
import com.obnomex.events.EventManager
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.ViewState
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BundlesRepository(private val externalScope: CoroutineScope,
                        private val dispatcher: CoroutineDispatcher) : EventListener {

    private val _appState = MutableLiveData<ViewState>()
    val bundles: LiveData<PurchaseStore>
        get() = _appState.map { it.bundles }

    init {
        reloadAppState()
        EventManager.register("evAppInitDone", this)
    }

    private fun reloadAppState(): Job {
        return externalScope.launch(dispatcher) {
            // When no view state exists yet, nothing is posted and the last value stays.
            App.get()?.viewState?.also {
                _appState.postValue(it)
            }
        }
    }

    override fun uiEvent(message: String?, data: Any?): Boolean = when (message) {
        "evAppInitDone" -> {
            reloadAppState()
            true
        }
        else -> false
    }
}
