/*
 * Opens the purchases debug screen against a local catalog server and a PaidStore the test fills
 * with one restored purchase. The row must show the product id and a document text containing
 * 1002, and it must hide the bundle line. Confirming the consume button must empty the store and
 * show the empty view. The catalog server runs once for the whole class, and the store is
 * uninstalled after each test so its purchases do not reach the next.
 */
package app.welritec.debug

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.config.PurchaseRecord
import com.obnomex.p4p.core.App
import com.obnomex.welritec.PaidStore
import delius.klasing.android.R
import lib.platform.core.policies.access.HostActivity
import lib.platform.core.policies.access.PurchaseTestApp
import lib.reader.base.model.issues.CatalogTestApp
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The purchases debug screen lists what the store restores and consumes purchases. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PurchaseTestApp::class)
class DebugWelritecFragmentTest {
    private val paid = PaidStore()

    @After
    fun tearDown() = paid.uninstall()

    private fun open(): DebugWelritecFragment {
        // Waits until the app's view state holds pdfPlaces, so the screen opens only after the
        // catalog from the local server has loaded.
        waitFor("the catalog") { App.get().viewState?.pdfPlaces != null }
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        DebugWelritecFragment.show()
        // Runs what show() left pending on the main thread, so the fragment can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag(DebugWelritecFragment.TAG) as DebugWelritecFragment
    }

    @Test
    fun aRestoredPurchaseIsListedAndCanBeConsumed() {
        paid.install()
        paid.bought += PurchaseRecord("cym.issue.2024.2", "cym.issue.2024.2", "T7", 0L, PurchaseRecord.ENVIRONMENT_STA)
        val view = open().requireView()
        val list = view.findViewById<RecyclerView>(R.id.debugWelritec_RecyclerView)
        // A RecyclerView creates its rows only during layout, so it is measured and laid out by
        // hand before getChildAt(0) can return the first row.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        val row = list.getChildAt(0)
        assertEquals("cym.issue.2024.2", row.findViewById<TextView>(R.id.debugWelritecItem_ProductIdTextView).text.toString())
        assertTrue(row.findViewById<TextView>(R.id.debugWelritecItem_DocumentTextView).text.contains("1002"))
        // The bundle text's parent is checked, because the whole bundle line, label included, is
        // what must be hidden for this purchase.
        assertEquals(View.GONE, (row.findViewById<View>(R.id.debugWelritecItem_BundleTextView).parent as View).visibility)

        row.findViewById<View>(R.id.debugWelritecItem_ConsumeButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(paid.bought.isEmpty())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.debugWelritec_EmptyView).visibility)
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
