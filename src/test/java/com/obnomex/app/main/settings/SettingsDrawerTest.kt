package com.obnomex.app.main.settings

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnomex.app.main.settings.ui.InfoWebViewFragment
import com.obnomex.p4p.core.App
import delius.klasing.android.R
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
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
import stubs.ContentServer
import java.net.URL
import java.nio.file.Paths

/** The settings drawer with the served config: its links, the info pages and the feedback e-mails. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SettingsTestApp::class)
class SettingsDrawerTest {

    private fun drawer(): SettingsHostActivity {
        waitFor("the app init") { App.get().viewState?.config != null }
        return Robolectric.buildActivity(SettingsHostActivity::class.java).setup().get()
    }

    private fun tap(activity: SettingsHostActivity, row: Int) {
        activity.screen().requireView().findViewById<View>(row).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun listsTheConfigsLinksAndATapOpensTheLink() {
        val activity = drawer()
        val list = activity.screen().requireView().findViewById<RecyclerView>(R.id.settings_linksList)
        waitFor("the links") { list.adapter!!.itemCount == 2 }
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        val names = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("Publisher website", "Newsletter"), names)
        assertEquals(View.VISIBLE, activity.screen().requireView().findViewById<View>(R.id.settings_linksContainer).visibility)

        list.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://www.example.org/newsletter"), opened.data)
    }

    @Test
    fun thePrivacyPageShowsTheServedHtml() {
        val activity = drawer()
        tap(activity, R.id.settings_dataProtection)
        val page = activity.screen() as InfoWebViewFragment
        val served = URL(content.baseUrl + "/html/privacy.html").readText()
        val webView = page.requireView().findViewById<android.webkit.WebView>(R.id.info_webView)
        waitFor("the page") { shadowOf(webView).lastLoadDataWithBaseURL != null }
        val loaded = shadowOf(webView).lastLoadDataWithBaseURL
        assertEquals(served, loaded.data)
        assertEquals("file:///android_res/", loaded.baseUrl)
    }

    @Test
    fun theTechnicalFeedbackMailCarriesTheVersionString() {
        val activity = drawer()
        tap(activity, R.id.settings_feedback)
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertEquals(listOf("feedback@example.org"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(App.get().getString(R.string.feedback_technical), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body, body.contains(App.get().appVersion))
        assertTrue(body, body.startsWith(App.get().getString(R.string.feedback_body_title_technical)))
    }

    companion object {
        private lateinit var content: ContentServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            content = ContentServer.start(0, Paths.get("stubs/data"))
            System.setProperty("PLATFORM_BASE_URL_PROD", content.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            content.stop()
            System.clearProperty("PLATFORM_BASE_URL_PROD")
        }
    }
}
