package lib.platform.core.ui.dialogs

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import com.obnomex.p4p.core.P4PBaseActivity
import com.obnomex.uilib.BackgroundTestApp
import delius.klasing.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** An in-app message as AppInitPolicy.showInappMessagePopup shows it over the main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BackgroundTestApp::class)
class InAppMessageDialogTest {

    /** The arguments showInappMessagePopup gives the dialog, on the message's own. */
    private fun show(externalLinks: Boolean): Pair<P4PBaseActivity, InAppMessageDialog> {
        val activity = Robolectric.buildActivity(P4PBaseActivity::class.java).setup().get()
        val data = Bundle().apply {
            putString(InAppMessageDialog.ARG_TITLE, "News")
            putString(InAppMessageDialog.ARG_HTML, "<p>Our summer issue is out. <a href='https://example.org/summer'>More</a></p>")
            putBoolean("shouldDialogBeFullScreen", true)
            putBoolean("shouldOpenExternalBrowser", externalLinks)
            putInt("dialogLayoutResId", R.layout.inapp_message_dialog)
        }
        val dialog = InAppMessageDialog().apply { arguments = data }
        dialog.show(activity.supportFragmentManager, "inappPopup")
        shadowOf(Looper.getMainLooper()).idle()
        return activity to dialog
    }

    @Test
    fun theMessageShowsFullScreenAndCloses() {
        val (activity, dialog) = show(false)
        assertTrue(dialog.dialog!!.isShowing)
        assertEquals(R.style.AppTheme_ModalFullScreenDialog, dialog.theme)
        assertEquals("News", dialog.requireView().findViewById<TextView>(R.id.inapp_title).text.toString())

        dialog.requireView().findViewById<android.view.View>(R.id.inapp_close).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("inappPopup"))
    }

    @Test
    fun linksOpenInTheBrowserWhenTheMessageSaysSo() {
        val (activity, dialog) = show(true)
        val web = dialog.requireView().findViewById<WebView>(R.id.inapp_webView)

        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, "https://example.org/summer"))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://example.org/summer"), opened.data)
    }
}
