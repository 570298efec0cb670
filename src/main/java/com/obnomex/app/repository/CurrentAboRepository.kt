/*
 * Publishes the first valid external subscription as an EntitlementChecker, reloading on
 * construction and on document-access updates.
 */
package com.obnomex.app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obnomex.app.entitlements.EntitlementChecker
import com.obnomex.app.engine.policies.ExternalAboPolicy
import com.obnomex.events.EventListener
import com.obnomex.events.EventManager

class CurrentAboRepository(private val accessPolicy: ExternalAboPolicy) : EventListener {

    private val _currentAbo = MutableLiveData<EntitlementChecker?>()
    val currentAbo = _currentAbo as LiveData<EntitlementChecker?>

    init {
        EventManager.register("evDocAccessUpdated", this)
        reloadCurrentAbo()
    }

    private fun reloadCurrentAbo() {
        val firstAbo = accessPolicy.getFirstValidExternalAbo()
        // The safe cast yields null when there is no valid abo or it is not an EntitlementChecker;
        // postValue allows calls from any thread.
        _currentAbo.postValue(firstAbo as? EntitlementChecker)
    }

    override fun uiEvent(message: String?, data: Any?): Boolean = when (message) {
        "evDocAccessUpdated" -> {
            reloadCurrentAbo()
            true
        }
        else -> false
    }
}
