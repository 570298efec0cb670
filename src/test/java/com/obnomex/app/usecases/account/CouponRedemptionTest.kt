package com.obnomex.app.usecases.account

import com.obnomex.app.engine.policies.ExternalAboPolicy
import com.obnomex.app.usecases.AccountTestApp
import com.obnomex.p4p.core.App
import delius.klasing.android.R
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.ContentServer
import stubs.CouponServer
import java.nio.file.Paths

/** A coupon code sent to the coupon stand-in (it accepts no code). */
@RunWith(RobolectricTestRunner::class)
@Config(application = AccountTestApp::class)
class CouponRedemptionTest {

    @Test
    fun theCodeIsRefused() {
        waitFor("the catalog") { App.get().viewState?.pdfPlaces != null }
        val redemption = CouponRedemption(App.get().accessPolicy as ExternalAboPolicy)
        redemption.onCouponStatusUpdate.observeForever { }

        redemption("SPRING24")
        waitFor("the answer") { redemption.onCouponStatusUpdate.value != null }

        assertEquals("SPRING24", JSONObject(coupons.lastRequest).getString("code"))
        val status = redemption.onCouponStatusUpdate.value!!
        assertEquals(CouponRedemption.CouponStatus.Status.ERROR, status.status)
        assertEquals(R.string.gutschein_code_failed, status.messageResId)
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
