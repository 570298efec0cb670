/*
 * Starts a purchase restore through ExternalAboPolicy. When the completion event arrives on
 * EventBus, it publishes a string resource id that says whether any access items now exist.
 */
package com.obnomex.app.usecases.account

import androidx.lifecycle.LiveData
import com.obnomex.app.engine.policies.ExternalAboPolicy
import com.obnomex.app.util.ObserverAwareLiveData
import com.obnomex.events.EventBus
import com.obnomex.events.EventListener
import delius.klasing.android.R

class RestorePurchases(private val accessPolicy: ExternalAboPolicy) : EventListener {

    private val _onRestorePurchasesDone = ObserverAwareLiveData<Int>()
    val onRestorePurchasesDone: LiveData<Int> = _onRestorePurchasesDone

    operator fun invoke() {
        // The listener is registered on each call, before the restore starts, so the completion
        // event cannot arrive before it.
        EventBus.addListener("evRestorePurchasesDone", this)

        accessPolicy.restorePurchases()
    }

    override fun uiEvent(event: String?, data: Any?): Boolean {
        if (event == "evRestorePurchasesDone") {

            // A missing access model counts as zero items and gives the "not found" message; any
            // item at all, not only a restored one, gives "done".
            val accessModelSize = accessPolicy.getAccessModel()?.getAccessItems()?.size ?: 0

            _onRestorePurchasesDone.setValue(
                if (accessModelSize == 0) {
                    R.string.restore_purchases_not_found
                } else {
                    R.string.restore_purchases_done
                }
            )

            return true
        }
        return false
    }
}
