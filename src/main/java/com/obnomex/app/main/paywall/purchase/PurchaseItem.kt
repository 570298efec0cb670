package com.obnomex.app.main.paywall.purchase

import app.config.AboProduct

/**
 * A preview item carries no product; purchase items usually carry one.
 */
data class PurchaseItem(val type: PurchaseType,
                        val aboProduct: AboProduct?) {
    enum class PurchaseType {
        PREVIEW,
        PURCHASE
    }

    constructor(type: PurchaseType) : this(type, null)

    /** The product of a PURCHASE item (the paywall's name for aboProduct). */
    val product: AboProduct? get() = aboProduct

    /**
     * A product alone always makes a PURCHASE item, even when the product is null.
     */
    constructor(aboProduct: AboProduct?) : this(PurchaseType.PURCHASE, aboProduct)
}
