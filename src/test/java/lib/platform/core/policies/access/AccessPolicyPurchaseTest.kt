/*
 * Buys a subscription through the app's access policy, with PaidStore installed so that the
 * purchase completes. The test waits for the catalog, then buys the one subscription product issue
 * 2001 offers. It then checks that access covers that issue but not 1002, and that the product is
 * no longer offered. The content server runs once for the whole class, and the store is
 * uninstalled after each test.
 */
package lib.platform.core.policies.access

import com.obnomex.p4p.core.App
import com.obnomex.welritec.PaidStore
import lib.reader.base.model.issues.CatalogTestApp
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A subscription bought through the access policy (the paywall tests buy single issues and bundles). */
@RunWith(RobolectricTestRunner::class)
@Config(application = PurchaseTestApp::class)
class AccessPolicyPurchaseTest {
    /**
     * A new store for each test instance, so the list of purchases starts empty.
     */
    private val paid = PaidStore()

    @After
    fun tearDown() = paid.uninstall()

    @Test
    fun aSubscriptionGrantsItsPublicationAndIsNoLongerOffered() {
        paid.install()
        val app = App.get()
        waitFor("the catalog") { app.viewState?.pdfPlaces != null }
        val issue = app.viewState.pdfPlaces.findIssue(2001)
        // single() fails the test unless exactly one subscription product is offered for the
        // issue.
        app.accessPolicy.purchase(issue.getAboProducts(true).single(), issue)
        // PaidStore reports the result through a post to the main looper, so the access item
        // appears only after waitFor has idled it.
        waitFor("the purchase") { app.accessPolicy.accessModel.accessItems.isNotEmpty() }

        assertTrue(app.accessPolicy.accessModel.accessItems.single().isSubscriptionAccess)
        assertTrue(issue.hasAccess())
        // Issue 1002 stays without access, so the subscription does not grant every issue.
        assertFalse(app.viewState.pdfPlaces.findIssue(1002).hasAccess())
        assertTrue(issue.getAboProducts(true).isEmpty())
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
