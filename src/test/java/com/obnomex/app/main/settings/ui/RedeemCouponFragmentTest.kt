package com.obnomex.app.main.settings.ui

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.obnomex.app.main.settings.SettingsHostActivity
import com.obnomex.app.main.settings.SettingsTestApp
import com.obnomex.p4p.core.App
import delius.klasing.android.R
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.ContentServer
import stubs.CouponServer
import java.nio.file.Paths

/** "Redeem code" of the settings drawer against the coupon stand-in (it accepts no code). */
@RunWith(RobolectricTestRunner::class)
@Config(application = SettingsTestApp::class)
class RedeemCouponFragmentTest {

    @Test
    fun aCodeGetsTheRefusalOfTheServer() {
        waitFor("the app init") { App.get().viewState?.config != null }
        val activity = Robolectric.buildActivity(SettingsHostActivity::class.java).setup().get()
        activity.screen().requireView().findViewById<View>(R.id.settings_redeemCode).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val view = (activity.screen() as RedeemCouponFragment).requireView()
        val input = view.findViewById<TextView>(R.id.coupon_textInput)
        val redeem = view.findViewById<View>(R.id.coupon_redeem)

        // an empty entry sends nothing
        redeem.performClick()
        assertNull(coupons.lastRequest)

        input.text = "SPRING24"
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertFalse(redeem.isEnabled)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.coupon_redeemProgress).visibility)
        waitFor("the answer") { redeem.isEnabled }

        assertEquals("SPRING24", JSONObject(coupons.lastRequest).getString("code"))
        val message = (ShadowDialog.getLatestDialog() as Dialog).findViewById<TextView>(android.R.id.message)
        assertEquals(App.get().getString(R.string.gutschein_code_failed), message.text.toString())
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.coupon_redeemProgress).visibility)
    }

    companion object {
        private lateinit var content: ContentServer
        private lateinit var coupons: CouponServer

        @BeforeClass
        @JvmStatic
        fun startServers() {
            content = ContentServer.start(0, Paths.get("stubs/data"))
            coupons = CouponServer.start(0)
            System.setProperty("PLATFORM_BASE_URL_PROD", content.baseUrl)
            System.setProperty("COUPON_URL", coupons.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            content.stop()
            coupons.stop()
            System.clearProperty("COUPON_URL")
        }
    }
}
