/*
 * Runs restore purchases against a PaidStore holding two purchase records: one for a bundle the
 * catalog knows, one for a product it does not. restore() waits for both issues and bundles to
 * load, runs the use case, and returns the string resource it posts when done. The known bundle
 * must give access to issue 2001, and exactly one access item may result.
 */
package com.obnomex.app.usecases.account

import app.config.PurchaseRecord
import com.obnomex.app.engine.policies.ExternalAboPolicy
import com.obnomex.p4p.core.App
import com.obnomex.welritec.PaidStore
import delius.klasing.android.R
import lib.platform.core.policies.access.PurchaseTestApp
import lib.reader.base.model.issues.CatalogTestApp
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Restore purchases (settings) with purchases in the store: they are matched to the catalog. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PurchaseTestApp::class)
class RestorePurchasesTest {
    /**
     * A new PaidStore for each test, installed by the test and uninstalled in tearDown.
     */
    private val paid = PaidStore()

    @After
    fun tearDown() = paid.uninstall()

    private fun restore(): Int? {
        waitFor("the catalog") { App.get().viewState?.pdfPlaces != null && App.get().viewState.bundles != null }
        val restore = RestorePurchases(App.get().accessPolicy as ExternalAboPolicy)
        // An empty observer keeps the result active, so its value is set and can be read below.
        restore.onRestorePurchasesDone.observeForever { }
        restore()
        waitFor("the restore") { restore.onRestorePurchasesDone.value != null }
        return restore.onRestorePurchasesDone.value
    }

    @Test
    fun thePurchasesTheStoreHoldsAreMatchedToTheCatalogAndRestored() {
        paid.install()
        paid.bought += PurchaseRecord("bundle.watersports", "bundle.watersports", "T1", 0L, PurchaseRecord.ENVIRONMENT_LIVE)
        // This product is in no catalog, so it should not add an access item.
        paid.bought += PurchaseRecord("no.such.product", "no.such.product", "T2", 0L, PurchaseRecord.ENVIRONMENT_LIVE)
        assertEquals(R.string.restore_purchases_done, restore())
        assertEquals(true, App.get().viewState.pdfPlaces.findIssue(2001).hasAccess())
        // Only the water sports bundle becomes an access item.
        assertEquals(1, App.get().accessPolicy.accessModel.accessItems.size)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = CatalogTestApp.serveContent()

        @AfterClass
        @JvmStatic
        fun stopServer() = CatalogTestApp.stopContent()
    }
}
