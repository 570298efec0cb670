package com.obnomex.app.main.settings

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import app.welritec.debug.DebugWelritecFragment
import com.obnomex.p4p.core.App
import delius.klasing.android.R
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.ContentServer
import java.nio.file.Paths

/** The purchase rows of the settings drawer: the store's subscription page, the purchases debug screen (restore: PaywallFromStartTest). */
@RunWith(RobolectricTestRunner::class)
@Config(application = SettingsTestApp::class)
class PurchasesInDrawerTest {

    private fun tap(row: Int): SettingsHostActivity {
        waitFor("the app init") { App.get().viewState?.config != null }
        val activity = Robolectric.buildActivity(SettingsHostActivity::class.java).setup().get()
        activity.screen().requireView().findViewById<View>(row).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun theSubscriptionRowOpensTheStoresSubscriptionPage() {
        val opened = shadowOf(tap(R.id.settings_googlePlaySubscriptions)).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://play.google.com/store/account/subscriptions"), opened.data)
    }

    @Test
    fun theDebugRowShowsTheStoresPurchasesNoneWithTheStandIn() {
        val activity = tap(R.id.settings_welritec_debug)
        val debug = activity.supportFragmentManager.findFragmentByTag(DebugWelritecFragment.TAG) as DebugWelritecFragment
        assertEquals(View.VISIBLE, debug.requireView().findViewById<View>(R.id.debugWelritec_EmptyView).visibility)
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
