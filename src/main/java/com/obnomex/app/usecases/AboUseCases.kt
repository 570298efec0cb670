/*
 * Groups subscription use cases: buying a product for an issue and loading a product's billed
 * price, each reacting to events it registers for when constructed. A purchase goes out through
 * the access policy, and its success arrives later as an event. That event records the issue for
 * the user, may auto-open it and then refreshes registered listeners. Price loading follows the
 * same split: the request is fired directly and completion is passed on to listeners. Listener
 * sets are weak-keyed maps, so registration does not keep a listener alive and repeats are
 * ignored.
 */
package com.obnomex.app.usecases

import com.obnomex.app.engine.policies.ExternalAboPolicy
import com.obnomex.events.EventListener
import com.obnomex.events.EventManager
import lib.kiosk.core.service.user.UserIssuesPolicy
import lib.reader.base.model.issues.IssueDir
import com.obnomex.p4p.model.AboProduct
import app.config.Issue
import com.obnomex.p4p.model.PurchaseResult
import java.util.WeakHashMap

class AboUseCases(
    val aboProducts: GetAboProducts,
    val buy: PurchaseUseCase,
    val loadPrice: LoadPriceUseCase,
) {
    class PurchaseUseCase(
        private val accessPolicy: ExternalAboPolicy,
        private val userIssuesPolicy: UserIssuesPolicy,
        private val autoOpen: AutoOpen
    ): EventListener {
        /**
         * Only the keys matter; values are always null.
         */
        private val listeners = WeakHashMap<Refreshable, Unit?>()

        init {
            EventManager.register("evWelriTecPurchaseSuccess", this)
        }

        /**
         * This event listener should be called when a purchase was performed successfully.
         */
        private fun onPurchaseSuccess(data: PurchaseResult) {
            // With no issue in the result, only the listener refresh below runs.
            data.issue()?.let { issue ->
                userIssuesPolicy.addUserIssues(false, issue)
                val dir = issue.dir()
                // The issue is auto-opened when its directory is missing or in any state other
                // than complete.
                if (dir == null || dir.state() != IssueDir.STATE_COMPLETE) {
                    // auto-open the issue
                    data.setAutoOpened(true)
                    autoOpen(issue)
                }
            }

            for(refreshable in listeners.keys) refreshable.refresh()
        }

        operator fun invoke(product: AboProduct, issue: Issue) {
            // Only starts the purchase; the result comes back through uiEvent.
            accessPolicy.purchase(product, issue)
        }

        fun registerListener(listener: Refreshable) {
            if(!this.listeners.contains(listener)) this.listeners.put(listener, null)
        }

        override fun uiEvent(eventId: String?, data: Any?): Boolean {
            if ("evWelriTecPurchaseSuccess" == eventId) {
                // Returns true for this event id even when data is not a PurchaseResult, which is
                // then ignored.
                if (data is PurchaseResult) onPurchaseSuccess(data)
                return true
            }
            return false
        }

        fun unregisterListener(listener: Refreshable) {
            this.listeners.remove(listener)
        }
    }

    class LoadPriceUseCase: EventListener {
        interface AboProductListener {
            fun onAboProductLoaded(aboProduct: AboProduct)
        }

        private val listeners = WeakHashMap<AboProductListener, Unit?>()

        operator fun invoke(aboProduct: AboProduct) {
            aboProduct.loadBilledProductPrice()
        }

        /**
         * Registers a listener that is notified when the SKU loading of an abo product is done.
         */
        fun registerListener(listener: AboProductListener) {
            if(!listeners.contains(listener)) listeners[listener] = null
        }

        override fun uiEvent(eventId: String?, data: Any?): Boolean {
            if("evAboProductSkuLoadingDone" == eventId) {
                for(listener in listeners.keys)
                    // The cast happens per listener, so with no listeners the data is never
                    // checked.
                    listener.onAboProductLoaded(data as AboProduct)
                return true
            }
            return false
        }

        fun unregisterListener(listener: AboProductListener) {
            this.listeners.remove(listener)
        }

        init {
            EventManager.register("evAboProductSkuLoadingDone", this)
        }
    }

    class GetAboProducts {}
}

/**
 * Short name for IssueUseCases.AutoOpen, called like a function with an issue.
 */
typealias AutoOpen = IssueUseCases.AutoOpen
