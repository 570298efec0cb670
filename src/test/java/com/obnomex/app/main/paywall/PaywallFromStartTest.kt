/*
 * Runs the paywall and purchase flows through the real MainActivity under Robolectric, with
 * StartTest handling launch, navigation lookup and polling. mainActivity() marks boarding as shown
 * so that the launcher goes straight to the main screen. paywall() taps a kiosk tile and waits for
 * the paywall destination and for every price row to have left its "--" text. Tests then click
 * rows or the drawer's restore entry and read the latest dialog's message, the issue's access and
 * the started intents. resetSearch runs before each test, PaidStore is uninstalled and StartTest's
 * listeners are forgotten after each, and the catalog server runs once for the class.
 */
package com.obnomex.app.main.paywall

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obnomex.app.BaseApp
import com.obnomex.app.StartTest
import com.obnomex.app.MainActivity
import com.obnomex.app.main.kiosk.model.SwimLaneType
import com.obnomex.app.pdfreader.DKPdfReaderActivity
import com.obnomex.pdf.PdfReaderActivity
import com.obnomex.uilib.RatingPopupManager
import com.obnomex.welritec.PaidStore
import delius.klasing.android.R
import lib.reader.base.model.issues.CatalogTestApp
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The paywall and the purchase rows from the start: launcher -> main screen -> a paid kiosk issue / the settings drawer. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PaywallFromStartTest {
    private val app get() = RuntimeEnvironment.getApplication() as BaseApp
    private val paid = PaidStore()
    private val start = StartTest()

    @Before
    fun resetSearch() = start.resetSearch()

    @After
    fun tearDown() = paid.uninstall().also { start.forgetListeners() }

    /** Later run: the launcher starts the main screen (kiosk tab). */
    private fun mainActivity(): MainActivity {
        start.boardingShown(true)
        return start.mainActivity()
    }

    /**
     * Returns null while the nav controller has no current destination, which keeps the waits
     * polling.
     */
    private fun destination(main: FragmentActivity) = start.navController(main, R.id.main_nav_host_fragment).currentDestination?.id

    /** Taps the kiosk tile of [issueId] in [lane]; the paywall opens for a paid issue. */
    private fun paywall(main: MainActivity, lane: SwimLaneType, issueId: Int): RecyclerView {
        start.tile(main, lane, issueId).itemView.findViewById<View>(R.id.issue_cover).performClick()
        // The wait needs both the paywall destination and the inflated purchase list, since the
        // destination can be set before the fragment's view exists.
        start.waitFor("the paywall") { destination(main) == R.id.navigation_paywall && main.findViewById<View>(R.id.paywall_purchaseOptions_list) != null }
        val rows = main.findViewById<RecyclerView>(R.id.paywall_purchaseOptions_list)
        // A row whose price still reads "--" counts as not yet priced, so rows are returned only
        // after every attached row shows a price.
        start.waitFor("the products with their prices") { rows.childCount > 0 && (0 until rows.childCount).all { rows.getChildAt(it).findViewById<TextView>(R.id.paywall_item_price)?.text != "--" } }
        return rows
    }

    /**
     * The safe calls give null while no dialog has been shown or the latest dialog has no message
     * view.
     */
    private fun message(): String? = (ShadowDialog.getLatestDialog() as Dialog?)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun aPaidKioskIssueOpensThePaywallAndTheUnpaidStoreSellsNothing() {
        val main = mainActivity()
        val rows = paywall(main, SwimLaneType.WATER_SPORTS, 2001)
        assertEquals("6.50 €", rows.getChildAt(0).findViewById<TextView>(R.id.paywall_item_price).text.toString())
        // The test waits until the bundle's buy button is enabled before it clicks, so the
        // purchase starts on a fully loaded paywall.
        start.waitFor("the bundle's price") { main.findViewById<View>(R.id.paywall_bundle_buy_btn).isEnabled }

        rows.getChildAt(0).performClick()
        start.waitFor("the answer") { message() != null }
        // Without PaidStore installed, the purchase ends in the "not completed" message, the issue
        // stays locked and the paywall stays open.
        assertEquals(app.getString(R.string.paywall_purchase_not_completed), message())
        assertFalse(app.viewState.pdfPlaces.findIssue(2001).hasAccess())
        assertEquals(R.id.navigation_paywall, destination(main))
    }

    @Test
    fun boughtFromAPaidStoreTheIssueIsGrantedThePaywallClosesAndTheIssueOpens() {
        // PaidStore is installed before launch, so it is in place before the app starts any
        // purchase.
        paid.install()
        val main = mainActivity()
        paywall(main, SwimLaneType.WATER_SPORTS, 2001).getChildAt(0).performClick()

        // After the purchase the navigation is expected to be back on the kiosk.
        start.waitFor("the kiosk again") { destination(main) == R.id.navigation_kiosk }
        assertTrue(app.viewState.pdfPlaces.findIssue(2001).hasAccess())
        assertTrue(app.sharedPreferences.getBoolean("spMadeFirstPayment", false))
        val reader = start.started()
        assertEquals(DKPdfReaderActivity::class.java.name, reader.component!!.className)
        // Zero preview pages means the reader was started for the full issue.
        assertEquals(0, reader.getIntExtra(PdfReaderActivity.EXTRA_PDF_PREVIEW_PAGES, 0))
    }

    @Test
    fun thePreviewOpensTheReaderWithoutShareSearchAndBookmarks() {
        val main = mainActivity()
        val rows = paywall(main, SwimLaneType.BICYCLES, 1002)
        // The preview row is the last row of the list.
        rows.getChildAt(rows.childCount - 1).performClick()

        val intent = start.started()
        assertEquals(2, intent.getIntExtra(PdfReaderActivity.EXTRA_PDF_PREVIEW_PAGES, 0))
        // The started intent is fed into a real DKPdfReaderActivity, so its preview mode and
        // hidden menu can be checked on the built activity.
        val reader = Robolectric.buildActivity(DKPdfReaderActivity::class.java, intent).setup().get()
        assertTrue(reader.isPdfPreviewMode)
        assertEquals(View.GONE, reader.findViewById<View>(R.id.reader_menu_container).visibility)
    }

    @Test
    fun whileAPreviewIsInFrontNoRatingPromptIsDue() {
        val rows = paywall(mainActivity(), SwimLaneType.BICYCLES, 1002)
        rows.getChildAt(rows.childCount - 1).performClick()
        Robolectric.buildActivity(DKPdfReaderActivity::class.java, start.started()).setup()

        // The reminder must not be due while the preview reader set up above is in front.
        assertFalse(RatingPopupManager.getInstance().isReminderDue(0))
    }

    @Test
    fun restoreFromTheSettingsDrawerFindsNothingToRestore() {
        val main = mainActivity()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).findViewById<View>(R.id.navigation_settings).performClick()
        // The settings drawer opens from the END side, and the restore entry is clicked only after
        // the drawer is open.
        start.waitFor("the drawer") { main.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(android.view.Gravity.END) }
        main.findViewById<View>(R.id.settings_restorePurchases).performClick()

        start.waitFor("the answer") { message() != null }
        assertEquals(app.getString(R.string.restore_purchases_not_found), message())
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
