package com.obnomex.uilib

import com.obnomex.app.engine.policies.ExternalAboPolicy
import com.obnomex.app.engine.policies.NotificationIntentFactory
import lib.reader.base.model.issues.CatalogTestApp

/** The core with the catalog, the app's access policy and the app's notification policy. */
class BackgroundTestApp : CatalogTestApp() {
    override fun createDataSource() = ExternalAboPolicy()
    override fun createNetworkClient() = NotificationIntentFactory()
}
