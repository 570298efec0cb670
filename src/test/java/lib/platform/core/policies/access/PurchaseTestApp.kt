package lib.platform.core.policies.access

import app.config.AppConfig
import app.config.PurchaseStore
import com.obnomex.app.engine.policies.ExternalAboPolicy
import lib.platform.core.data.PdfPlacesSource
import lib.platform.core.policies.init.InitPolicy
import lib.reader.base.model.issues.CatalogTestApp

/**
 * The core with the app's access policy, the catalog and, as the app's AppInitPolicy loads them,
 * the bundles on offer.
 */
open class PurchaseTestApp : CatalogTestApp() {
    override fun createDataSource() = ExternalAboPolicy()
    override fun createAnalytics(): InitPolicy = object : InitPolicy() {
        override fun onAppDataLoaded(appConfig: AppConfig) {
            addAndLoadDataSourceFor("p4pPdfPlaces", PdfPlacesSource(), appConfig.pubPdfPlacesZipUrl, appConfig.pdfPlacesModified)
            addAndLoadDataSourceFor("p4pPdfBundles", PurchaseStore(), appConfig.bundlesUrl, appConfig.bundlesModified)
        }
    }
}
