package com.obnomex.app.usecases

import com.obnomex.app.engine.policies.ExternalAboPolicy
import lib.reader.base.model.issues.CatalogTestApp

/** The core with the catalog and the app's access policy (external subscriptions, coupons). */
class AccountTestApp : CatalogTestApp() {
    override fun createDataSource() = ExternalAboPolicy()
}
