/*
 * Turns the offered products into paywall rows, one row per product in input order, and appends a
 * preview row at the end when the issue allows previews.
 */
package com.obnomex.app.main.paywall

import androidx.arch.core.util.Function
import com.obnomex.app.main.paywall.model.AboProductUIModel
import com.obnomex.app.main.paywall.purchase.PurchaseItem
import app.config.AboProduct
import app.config.Issue
import java.util.ArrayList

internal class ProductListMapper(
    private val model: PaywallViewModel,
    private val issue: Issue?,
) : Function<List<AboProduct>, List<AboProductUIModel>> {
    override fun apply(input: List<AboProduct>): List<AboProductUIModel> {
        return model.run {

            val productModels: MutableList<AboProductUIModel> = ArrayList()
            for (product in input) {
                productModels.add(
                    AboProductUIModel(product),
                )
            }
            if (issue != null) {
                val previewPages = issue.group?.previewConfig?.previewPages
                // A preview row needs a non-null issue with previews enabled and at least one
                // preview page. For example, two products with five preview pages give three rows,
                // while a missing group or config gives no preview row.
                if (previewPages != null && issue.isPreviewEnabled && previewPages > 0) {
                    productModels.add(AboProductUIModel(PurchaseItem.PurchaseType.PREVIEW))
                }
            }
            productModels
        }
    }
}
