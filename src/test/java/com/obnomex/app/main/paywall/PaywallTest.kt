/*
 * Tests PaywallFragment inside PaywallHostActivity under PaywallTestApp, so the paywall gets its
 * view model from the hand-built Hilt graph. open() waits for both the catalog and the bundles,
 * shows the paywall for one issue, lays its view out at 360 by 2000 pixels and settles the main
 * looper. rows() then reads the purchase list back as text. Tests click rows or buttons and check
 * access, the saved first-payment flag, whether the fragment is still attached and the started
 * reader intents. PaidStore is uninstalled after each test, and the catalog server runs once for
 * the class.
 */
package com.obnomex.app.main.paywall

import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnomex.app.navigation.NavigateWithArgsEvent
import com.obnomex.p4p.core.App
import com.obnomex.pdf.PdfReaderActivity
import com.obnomex.welritec.PaidStore
import delius.klasing.android.R
import lib.platform.core.policies.access.AccessModel
import lib.reader.base.model.issues.CatalogTestApp
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The paywall of a paid issue, hosted as MainActivity hosts it: products and prices from the store,
 * the bundle offer, preview, buying with the unpaid stand-in and with a paid store (tests only).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PaywallTestApp::class, qualifiers = "w360dp-h2000dp-mdpi")
class PaywallTest {
    private val paid = PaidStore()
    private lateinit var activity: PaywallHostActivity

    @After
    fun tearDown() = paid.uninstall()

    /**
     * Thirty rounds of idling the main looper with 10 ms sleeps, about 300 ms for background work
     * to post back and run.
     */
    private fun settle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }

    private fun open(issueId: Int): View {
        // Bundles are awaited as well, so the bundle offer can show as soon as the paywall opens.
        waitFor("the catalog and the bundles") { App.get().viewState?.pdfPlaces != null && App.get().viewState.bundles != null }
        activity = Robolectric.buildActivity(PaywallHostActivity::class.java).setup().get()
        val screen = activity.showPaywall(issueId).requireView()
        // Under mdpi 360 by 2000 pixels equal the qualifiers' 360x2000 dp. The explicit layout
        // lets the RecyclerViews create the child rows that rows() and row() read.
        screen.layout(0, 0, 360, 2000)
        settle()
        return screen
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The product rows as "title: price", the preview row as its text. */
    private fun rows(screen: View): List<String> {
        val list = screen.findViewById<RecyclerView>(R.id.paywall_purchaseOptions_list)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            // A row that has a preview_button is the preview row and gives its button text; any
            // other row reads as "title: price", for example "Buy this issue: 6.50 €".
            if (it.findViewById<View>(R.id.preview_button) != null) it.text(R.id.preview_button)
            else it.text(R.id.paywall_item_title) + ": " + it.text(R.id.paywall_item_price)
        }
    }

    private fun row(screen: View, index: Int): View = screen.findViewById<RecyclerView>(R.id.paywall_purchaseOptions_list).getChildAt(index)

    /**
     * False once the back stack pop has removed the paywall fragment.
     */
    private val paywallShown get() = activity.supportFragmentManager.fragments.any { it is PaywallFragment }

    /**
     * Reads the saved flag and defaults to false when it was never written.
     */
    private val firstPaymentMade get() = App.get().prefs.getBoolean("spMadeFirstPayment", false)

    @Test
    fun aPaidIssueShowsItsProductsWithTheStorePricesAndItsBundle() {
        val screen = open(2001)
        assertEquals("Harbour and Sea", screen.text(R.id.paywall_issueTitle))
        assertEquals("Issue of Jan 20, 2024", screen.text(R.id.paywall_issueDate))
        assertEquals("Every two months", screen.text(R.id.paywall_issueReleasePeriod))
        assertTrue(screen.text(R.id.paywall_issueSize).startsWith("Download: "))
        // Issue 2001 offers two products and no preview row.
        assertEquals(listOf("Buy this issue: 6.50 €", "Yearly subscription: 39.00 €"), rows(screen))

        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.paywall_bundleContainer).visibility)
        assertEquals("All issues of the bundle Water sports", screen.text(R.id.paywall_bundle_name))
        val buy = screen.findViewById<TextView>(R.id.paywall_bundle_buy_btn)
        assertTrue(buy.isEnabled)
        assertEquals("Buy the bundle for 9.99 €", buy.text.toString())
        // Counts the adapter's items, not the attached child views, so benefits outside the
        // visible area still count.
        assertEquals(4, screen.findViewById<RecyclerView>(R.id.paywall_bundle_benefitsList).adapter!!.itemCount)

        screen.findViewById<View>(R.id.paywall_privacyButton).performClick()
        // The privacy button is expected to emit a NavigateWithArgsEvent, and events.value holds
        // the latest event.
        val privacy = (App.get() as PaywallTestApp).navigator.events.value as NavigateWithArgsEvent<*>
        assertEquals("privacy", privacy.args!!.getString("htmlFileKey"))
        screen.findViewById<View>(R.id.paywall_closeButton).performClick()
        settle()
        // Once the close button's work has settled, no PaywallFragment is left in the fragment
        // manager.
        assertFalse(paywallShown)
    }

    @Test
    fun buyingFromTheUnpaidStoreLeavesTheIssueLocked() {
        val screen = open(1002)
        // the one-month subscription is not offered; the group has a preview
        assertEquals(listOf("Buy this issue: 5.90 €", "Yearly subscription: 49.99 €", "Read a preview"), rows(screen))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.paywall_bundleContainer).visibility)

        row(screen, 0).performClick()
        settle()
        val message = (ShadowDialog.getLatestDialog() as Dialog).findViewById<TextView>(android.R.id.message)
        assertEquals(App.get().getString(R.string.paywall_purchase_not_completed), message.text.toString())
        // A purchase without PaidStore installed shows the "not completed" message and changes
        // nothing: no access, no first-payment flag, paywall still shown.
        assertFalse(App.get().viewState.pdfPlaces.findIssue(1002).hasAccess())
        assertFalse(firstPaymentMade)
        assertTrue(paywallShown)
    }

    @Test
    fun afterAPaidPurchaseTheIssueIsGrantedOpenedAndThePaywallCloses() {
        paid.install()
        val screen = open(2001)
        row(screen, 0).performClick()
        settle()

        val issue = App.get().viewState.pdfPlaces.findIssue(2001)
        assertTrue(issue.hasAccess())
        // Issue 1002 stays locked, so the purchase granted only the issue it was made for.
        assertFalse(App.get().viewState.pdfPlaces.findIssue(1002).hasAccess())
        // kept in the settings file for the next start
        assertTrue(AccessModel(App.get().getSharedPreferences("accessModel", Context.MODE_PRIVATE)).grants(issue))
        assertTrue(firstPaymentMade)
        assertFalse(paywallShown)
        // downloaded and opened in full
        waitFor("the reader") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(0, shadowOf(activity).nextStartedActivity.getIntExtra(PdfReaderActivity.EXTRA_PDF_PREVIEW_PAGES, 0))
        assertTrue(App.get().userIssuesPolicy.userIssuesModel.contains(2001))
    }

    @Test
    fun aBoughtBundleGrantsItsIssuesAndClosesThePaywall() {
        paid.install()
        val screen = open(2001)
        screen.findViewById<View>(R.id.paywall_bundle_buy_btn).performClick()
        settle()

        assertTrue(App.get().viewState.pdfPlaces.findIssue(2001).hasAccess())
        // Issue 1002 stays locked after the bundle of 2001 is bought.
        assertFalse(App.get().viewState.pdfPlaces.findIssue(1002).hasAccess())
        assertTrue(firstPaymentMade)
        assertFalse(paywallShown)
    }

    @Test
    fun thePreviewRowDownloadsTheIssueAndOpensItsPreview() {
        val screen = open(1002)
        // Index 2 is the preview row, after the two product rows shown for issue 1002.
        row(screen, 2).performClick()

        waitFor("the reader") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(2, shadowOf(activity).nextStartedActivity.getIntExtra(PdfReaderActivity.EXTRA_PDF_PREVIEW_PAGES, 0))
        // Opening the preview must not grant access to the issue.
        assertFalse(App.get().viewState.pdfPlaces.findIssue(1002).hasAccess())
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
