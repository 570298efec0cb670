package lib.platform.core.policies.access

import android.content.Context
import app.config.PurchaseRecord
import com.obnomex.events.EventBus
import com.obnomex.events.EventListener
import com.obnomex.p4p.core.App
import com.obnomex.p4p.model.PurchaseResult
import com.obnomex.welritec.PaidStore
import com.obnomex.welritec.WelriTec
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import shared.lib.app.config.PdfPlaces
import stubs.ContentServer
import java.nio.file.Paths

/** Buying and restoring through the access policy and the app store; what access follows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PurchaseTestApp::class)
class AccessPolicyPurchaseTest {
    private val events = ArrayList<Pair<String, Any?>>()
    private val recorder = object : EventListener {
        override fun uiEvent(eventName: String?, data: Any?): Boolean {
            events += eventName!! to data
            return true
        }
    }
    private val paid = PaidStore()
    private val policy get() = App.get().accessPolicy

    @Before
    fun setUp() {
        for (name in listOf("evWelriTecPurchaseSuccess", "evWelriTecPurchaseFailed", "evRestorePurchasesDone"))
            EventBus.register(name, recorder)
    }

    @After
    fun tearDown() = paid.uninstall()

    private fun catalog(): PdfPlaces = App.get().let { app ->
        waitFor("the catalog and the bundles") { app.viewState?.pdfPlaces != null && app.viewState.bundles != null }
        app.viewState.pdfPlaces
    }

    private fun event(name: String): Any? {
        waitFor(name) { events.any { it.first == name } }
        return events.first { it.first == name }.second
    }

    @Test
    fun theStandInSellsNothingSoTheIssueStaysLocked() {
        val issue = catalog().findIssue(1002)
        policy.purchase(issue.singlePurchaseProductAvailablePerDoc, issue)

        assertEquals(WelriTec.RESULT_BILLING_UNAVAILABLE, event("evWelriTecPurchaseFailed"))
        assertFalse(events.any { it.first == "evWelriTecPurchaseSuccess" })
        assertFalse(issue.hasAccess())
        assertEquals(0, policy.accessModel.accessItems.size)
    }

    @Test
    fun aBoughtIssueIsGrantedAndKeptButNoOther() {
        paid.install()
        val issue = catalog().findIssue(1002)
        policy.purchase(issue.singlePurchaseProductAvailablePerDoc, issue)

        val result = event("evWelriTecPurchaseSuccess") as PurchaseResult
        assertSame(issue, result.issue())
        assertTrue(issue.hasAccess())
        assertFalse(catalog().findIssue(2001).hasAccess())
        // kept in the settings file for the next start
        val saved = AccessModel(App.get().getSharedPreferences("accessModel", Context.MODE_PRIVATE))
        assertTrue(saved.grants(issue))
        assertTrue(saved.accessItems.single().isPurchaseAccess)
    }

    @Test
    fun aSubscriptionGrantsTheIssuesOfItsPublication() {
        paid.install()
        val issue = catalog().findIssue(2001)
        val yearly = issue.getAboProducts(true).single()
        policy.purchase(yearly, issue)

        event("evWelriTecPurchaseSuccess")
        assertTrue(issue.hasAccess())
        assertTrue(policy.accessModel.accessItems.single().isSubscriptionAccess)
        assertFalse(catalog().findIssue(1002).hasAccess())
        assertTrue(issue.getAboProducts(true).isEmpty())
    }

    @Test
    fun aBoughtBundleGrantsItsIssues() {
        paid.install()
        catalog()
        val bundle = App.get().viewState.bundles.findBundleFor(2001)
        policy.purchase(bundle)

        val record = event("evWelriTecPurchaseSuccess") as PurchaseRecord
        assertSame(bundle, record.bundle)
        assertTrue(catalog().findIssue(2001).hasAccess())
        assertTrue(catalog().findIssue(2002).hasAccess())
        assertFalse(catalog().findIssue(1002).hasAccess())
    }

    companion object {
        private lateinit var server: ContentServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ContentServer.start(0, Paths.get("stubs/data"))
            System.setProperty("PLATFORM_BASE_URL_PROD", server.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }
}
