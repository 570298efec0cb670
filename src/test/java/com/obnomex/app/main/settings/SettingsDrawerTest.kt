package com.obnomex.app.main.settings

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.core.os.bundleOf
import com.obnomex.app.main.settings.ui.InfoWebViewFragment
import com.obnomex.app.main.settings.ui.PopupInfoWebViewFragment
import com.obnomex.app.navigation.NavigateToDestinationEvent
import com.obnomex.app.repository.AppContentRepository
import com.obnomex.events.EventBus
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
import org.robolectric.shadows.ShadowDialog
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
    fun linksAndPagesAskedForBeforeTheAppInitArriveWithIt() {
        waitFor("the app init") { App.get().viewState?.config != null }
        val state = App.get().viewState
        App.get().setViewState(null)
        val repository = AppContentRepository()
        val privacy = repository.getHtmlFile("privacy")
        assertEquals(null, repository.settingsLinks.value)

        App.get().setViewState(state)
        EventBus.post("evAppInitDone", state)
        assertEquals(listOf("Publisher website", "Newsletter"), repository.settingsLinks.value!!.map { it.name })
        assertEquals(state.config.getFileHtml("privacy"), privacy.value)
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
    fun thePrivacyPopupOfThePaywallShowsThePageOverTheScreenAndItsBackButtonCloses() {
        val activity = drawer()
        // as the paywall's privacy link opens it (main graph, action_global_fragment_web_view_info)
        val popup = activity.show(PopupInfoWebViewFragment().apply { arguments = bundleOf("htmlFileKey" to "privacy") })
        val webView = popup.requireView().findViewById<android.webkit.WebView>(R.id.info_webView)
        waitFor("the page") { shadowOf(webView).lastLoadDataWithBaseURL != null }
        assertEquals(URL(content.baseUrl + "/html/privacy.html").readText(), shadowOf(webView).lastLoadDataWithBaseURL.data)
        assertEquals(Color.TRANSPARENT, (activity.window.decorView.background as ColorDrawable).color)

        popup.requireView().findViewById<View>(R.id.info_backButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linksOnAnInfoPageOpenOutsideAndMailLinksOpenAnEmail() {
        val activity = drawer()
        tap(activity, R.id.settings_imprint)
        val webView = activity.screen().requireView().findViewById<android.webkit.WebView>(R.id.info_webView)
        val client = shadowOf(webView).webViewClient

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.example.org/contact"))
        shadowOf(Looper.getMainLooper()).idle()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals(Uri.parse("https://www.example.org/contact"), page.data)

        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:privacy@example.org"))
        shadowOf(Looper.getMainLooper()).idle()
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(listOf("privacy@example.org"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }

    @Test
    fun searchLooksInEveryGroupOfTheCatalog() {
        waitFor("the catalog") { App.get().viewState?.pdfPlaces != null }
        val activity = drawer()
        tap(activity, R.id.settings_search)
        val search = activity.events.last() as NavigateToDestinationEvent<*>
        assertEquals(R.id.action_global_search, activity.destinations.last())
        val groups = App.get().viewState.pdfPlaces.groups.joinToString(",") { it.groupId.toString() }
        assertEquals(groups, search.args!!.getString("TMGS_PDF_GROUPS"))
    }

    @Test
    fun restoringWithNothingBoughtSaysNothingWasFound() {
        val activity = drawer()
        tap(activity, R.id.settings_restorePurchases)
        waitFor("the answer") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertEquals(App.get().getString(R.string.restore_purchases_not_found), message)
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

    @Test
    fun withoutAnEmailAppTheSubscriptionFeedbackSaysSo() {
        val activity = drawer()
        shadowOf(activity.application).checkActivities(true)
        tap(activity, R.id.settings_feedback_abo)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(App.get().getString(R.string.noEmailAppFound), dialog.findViewById<TextView>(android.R.id.message).text.toString())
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
