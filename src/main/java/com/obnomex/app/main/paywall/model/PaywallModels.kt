package com.obnomex.app.main.paywall.model

import com.obnomex.app.main.paywall.purchase.PurchaseItem
import com.obnomex.app.main.paywall.purchase.PurchaseItemDiffCallback

/** A row of the paywall's product list (a product or the preview): one class, PurchaseItem. */
typealias AboProductUIModel = PurchaseItem
typealias PaywallItemDiffCallback = PurchaseItemDiffCallback
