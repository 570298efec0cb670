/*
 * Groups three subscription-account operations: reading the current external subscription, logging
 * in and logging out. Login gives the credentials to ExternalAboPolicy and returns nothing itself.
 * It then waits for one of three status events on EventBus, clears the loading flag and wraps the
 * checker in a one-shot ConsumableEvent. Logout acts only on the first valid subscription the
 * policy reports.
 */
package com.obnomex.app.usecases

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obnomex.app.entitlements.EntitlementChecker
import com.obnomex.app.navigation.ConsumableEvent
import com.obnomex.app.engine.policies.ExternalAboPolicy
import com.obnomex.app.repository.CurrentAboRepository
import com.obnomex.events.EventBus
import com.obnomex.events.EventListener

class ExternalAboUseCases(val getCurrent: GetCurrentAbo, val loginUseCase: Login, val logout: Logout) {

    class GetCurrentAbo(private val externalAboRepository: CurrentAboRepository) {
        /**
         * Hands out the repository's own LiveData, so observers see every later change; an
         * unchecked cast narrows its element type.
         */
        fun getCurrentAbo(): LiveData<EntitlementChecker> {
            @Suppress("UNCHECKED_CAST") // null: no external subscription
            return externalAboRepository.currentAbo as LiveData<EntitlementChecker>
        }
    }

    class Login(private val accessPolicy: ExternalAboPolicy) : EventListener {

        private val _onLoginStatusChange = MutableLiveData<ConsumableEvent<EntitlementChecker>>()
        val onLoginStatusChange: LiveData<ConsumableEvent<EntitlementChecker>> = _onLoginStatusChange

        private val _loadingInProgress = MutableLiveData(false)
        val loadingInProgress: LiveData<Boolean> = _loadingInProgress

        /**
         * The listeners are added once per instance and never removed here, so each Login keeps
         * receiving all three status events.
         */
        init {
            EventBus.addListener("evExternalAboCheckStatusValid", this)
            EventBus.addListener("evExternalAboCheckStatusInvalid", this)
            EventBus.addListener("evExternalAboCheckStatusFailedToCheck", this)
        }

        operator fun invoke(login: String, password: String) {
            // setValue must be called on the main thread; the flag goes back to false only when
            // one of the three status events arrives.
            _loadingInProgress.setValue(true)
            accessPolicy.addExternalAbo(EntitlementChecker(login, password))
        }

        override fun uiEvent(event: String?, data: Any?): Boolean {
            when (event) {
                "evExternalAboCheckStatusValid", "evExternalAboCheckStatusInvalid", "evExternalAboCheckStatusFailedToCheck" -> {
                    // postValue lets the event arrive on any thread; all three outcomes clear the
                    // loading flag, even when data is not a checker.
                    _loadingInProgress.postValue(false)
                    if (data is EntitlementChecker) {
                        _onLoginStatusChange.postValue(ConsumableEvent(data))
                    }
                    return true
                }
            }
            return false
        }
    }

    class Logout(private val accessPolicy: ExternalAboPolicy) {
        operator fun invoke() {
            // Does nothing when the policy reports no valid subscription.
            accessPolicy.getFirstValidExternalAbo()?.logout()
        }
    }
}
