package com.obnomex.welritec

import android.app.Activity
import android.os.Handler
import android.os.Looper
import app.config.PurchaseRecord

/**
 * The paid case of the tests: a store that completes every purchase of a product it sells and
 * restores what was bought. It replaces the app's unpaid stand-in while installed.
 */
class PaidStore : WelriTec() {
    val bought = ArrayList<PurchaseRecord>()

    override fun purchase(activity: Activity?, productId: String, listener: PurchaseListener) {
        if (!prices().containsKey(productId)) return super.purchase(activity, productId, listener)
        val record = PurchaseRecord(productId, productId, "T${bought.size + 1}", System.currentTimeMillis(), PurchaseRecord.ENVIRONMENT_STA)
        bought += record
        Handler(Looper.getMainLooper()).post { listener.onPurchaseFinished(RESULT_OK, record) }
    }

    override fun purchases(): List<PurchaseRecord> =
        bought.map { PurchaseRecord(it.productId, it.originalProductId, it.transactionId, it.purchaseTime, it.environment) }

    override fun consume(productIds: Set<String>) {
        bought.removeAll { it.originalProductId in productIds }
        super.consume(productIds)
    }

    fun install() = WelriTec.install(this)

    /** Puts the app's stand-in back. */
    fun uninstall() = WelriTec.install(null)
}
