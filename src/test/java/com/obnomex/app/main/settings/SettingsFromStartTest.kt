/*
 * Robolectric tests that drive the app from its main screen into the settings drawer and check
 * what each drawer row does, against local HTTP servers started once for the whole class.
 * startServers points the app at each server by setting a system property, and records a matching
 * stop action in stops, which stopServers replays after the class. The servers keep their state
 * under one temporary directory that all tests of the class share. Tests reach their screen
 * through drawer(), open() or appIds(), each of which waits through StartTest until the drawer,
 * row or destination exists before tapping, and they read dialog answers back through message().
 */
package com.obnomex.app.main.settings

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.obnomex.app.BaseApp
import com.obnomex.app.MainActivity
import com.obnomex.app.StartTest
import com.obnomex.app.engine.policies.ExternalAboPolicy
import com.obnomex.app.entitlements.EntitlementChecker
import com.obnomex.app.main.kiosk.model.SwimLaneType
import com.obnomex.app.repository.AppContentRepository
import com.obnomex.events.EventBus
import com.obnomex.events.EventListener
import com.sun.net.httpserver.HttpServer
import delius.klasing.android.R
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import stubs.ContentServer
import stubs.CouponServer
import stubs.DeviceIdServer
import stubs.DeviceStateServer
import java.io.File
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.nio.file.Files
import java.nio.file.Paths

/** The settings drawer from the start: launcher -> main screen -> settings tab (drawer) -> its rows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SettingsFromStartTest {
    private val start = StartTest()
    /**
     * A getter rather than a stored value, so each test sees the application Robolectric created
     * for that test instead of one captured when the instance was built.
     */
    private val app get() = RuntimeEnvironment.getApplication() as BaseApp

    @After
    fun forgetListeners() = start.forgetListeners()

    @Before
    fun resetSearch() = start.resetSearch()

    /** A later run's main screen with the settings drawer opened by its tab. */
    private fun drawer(): MainActivity {
        start.boardingShown(true)
        val main = start.mainActivity()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).findViewById<View>(R.id.navigation_settings).performClick()
        // The settings drawer opens from the END edge; the wait returns only once it is fully
        // open, so its rows can be found and clicked.
        start.waitFor("the drawer") { main.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.END) }
        return main
    }

    /** Taps [row] of the drawer (once it shows) and returns [view] of the drawer's [screen] it opens. */
    private fun <T : View> open(main: MainActivity, row: Int, screen: Int, view: Int): T {
        // Just after the drawer opens, the row may not be inflated yet, and findViewById would
        // hand back null to performClick.
        start.waitFor("the row") { main.findViewById<View>(row) != null }
        main.findViewById<View>(row).performClick()
        // Both checks are needed: the drawer host's controller can switch destination before the
        // fragment's view with id [view] is attached.
        start.waitFor("the screen") { start.navController(main, R.id.drawer_nav_host_fragment).currentDestination?.id == screen && main.findViewById<View>(view) != null }
        return main.findViewById(view)
    }

    /**
     * Null when no dialog has been shown or it has no standard message view, which lets the waits
     * tell "no answer yet" apart from an answer.
     */
    private fun message(): String? = (ShadowDialog.getLatestDialog() as Dialog?)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** The app id screen opened from the drawer, once this device has its id. */
    private fun appIds(): MainActivity {
        // The app id screen shows the device's user id, so wait until userIdPolicy has one before
        // opening it.
        start.waitFor("the app id of this device") { app.userIdPolicy.userId != null }
        val main = drawer()
        open<View>(main, R.id.settings_manage_app_id, R.id.fragment_manage_app_id, R.id.registerAppIdButton)
        return main
    }

    /**
     * The app id the screen currently shows; tests compare it before and after registering or
     * unregistering.
     */
    private fun appId(main: MainActivity) = main.findViewById<TextView>(R.id.myAppId_textInput).text.toString()

    @Test
    fun theDrawerListsTheConfigsLinksAndATapOpensTheLink() {
        val main = drawer()
        val list = main.findViewById<RecyclerView>(R.id.settings_linksList)
        // The links come from the config the content server serves; waiting for exactly two
        // children also waits for the list's first layout.
        start.waitFor("the links") { list.childCount == 2 }
        assertEquals(listOf("Publisher website", "Newsletter"), (0 until 2).map { (list.getChildAt(it) as TextView).text.toString() })
        // one storage: no storage row; not a debug build: no purchases debug row
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.settings_sdCard, R.id.settings_welritec_debug).map { main.findViewById<View>(it).visibility })

        // The second link must start an ACTION_VIEW intent for its URL; start.started() returns
        // the intent that was started.
        list.getChildAt(1).performClick()
        val opened = start.started()
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://www.example.org/newsletter"), opened.data)
    }

    @Test
    fun linksAndPagesAskedForBeforeTheAppInitArriveWithIt() {
        start.waitFor("the app init") { app.viewState?.config != null }
        val state = app.viewState
        // With the view state cleared, the repository built next finds no init yet, so its links
        // and page are asked for before any config exists.
        app.setViewState(null)
        val repository = AppContentRepository()
        val privacy = repository.getHtmlFile("privacy")
        // Before init the links stay unset (null), not an empty list.
        assertEquals(null, repository.settingsLinks.value)

        app.setViewState(state)
        // The assertions below run right after the post with no wait, so the repository must take
        // the evAppInitDone event before post returns.
        EventBus.post("evAppInitDone", state)
        assertEquals(listOf("Publisher website", "Newsletter"), repository.settingsLinks.value!!.map { it.name })
        assertEquals(state.config.getFileHtml("privacy"), privacy.value)
    }

    @Test
    fun thePrivacyPageShowsTheServedHtml() {
        // The privacy row opens the drawer's info web view fragment; the shadow records the last
        // loadDataWithBaseURL call, which the wait below polls for.
        val page = open<WebView>(drawer(), R.id.settings_dataProtection, R.id.fragment_web_view_info, R.id.info_webView)
        start.waitFor("the page") { shadowOf(page).lastLoadDataWithBaseURL != null }
        // The loaded data must equal the served privacy page exactly, read here straight from the
        // content server.
        assertEquals(URL(content.baseUrl + "/html/privacy.html").readText(), shadowOf(page).lastLoadDataWithBaseURL.data)
        assertEquals("file:///android_res/", shadowOf(page).lastLoadDataWithBaseURL.baseUrl)
    }

    @Test
    fun linksOnAnInfoPageOpenOutsideAndMailLinksOpenAnEmail() {
        val page = open<WebView>(drawer(), R.id.settings_imprint, R.id.fragment_web_view_info, R.id.info_webView)
        // shouldOverrideUrlLoading returns true for links the client handles itself, so the web
        // view does not navigate; each handled link must instead start an activity.
        val client = shadowOf(page).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(page, "https://www.example.org/contact"))
        assertEquals(Uri.parse("https://www.example.org/contact"), start.started().apply { assertEquals(Intent.ACTION_VIEW, action) }.data)

        // A mailto link becomes ACTION_SENDTO with the address in the EXTRA_EMAIL array, not a
        // view intent.
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:privacy@example.org"))
        val mail = start.started()
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(listOf("privacy@example.org"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }

    @Test
    fun thePaywallsPrivacyLinkOpensThePopupWhoseBackButtonReturns() {
        start.boardingShown(true)
        val main = start.mainActivity()
        val controller = start.navController(main, R.id.main_nav_host_fragment)
        // Without a login, issue 2001 is not open to the reader, so tapping its cover leads to the
        // paywall.
        start.tile(main, SwimLaneType.WATER_SPORTS, 2001).itemView.findViewById<View>(R.id.issue_cover).performClick()
        start.waitFor("the paywall") { main.findViewById<View>(R.id.paywall_privacyButton) != null }
        main.findViewById<View>(R.id.paywall_privacyButton).performClick()
        // Unlike the drawer's privacy row, this popup is a destination of the main host, so the
        // main controller is checked.
        start.waitFor("the popup") { controller.currentDestination?.id == R.id.navigation_web_view_info && main.findViewById<View>(R.id.info_webView) != null }
        val page = main.findViewById<WebView>(R.id.info_webView)
        start.waitFor("the page") { shadowOf(page).lastLoadDataWithBaseURL != null }
        assertEquals(URL(content.baseUrl + "/html/privacy.html").readText(), shadowOf(page).lastLoadDataWithBaseURL.data)
        // While the popup shows, the window background is transparent.
        assertEquals(Color.TRANSPARENT, (main.window.decorView.background as ColorDrawable).color)

        main.findViewById<View>(R.id.info_backButton).performClick()
        // The popup's own back button must pop back to the paywall destination.
        start.waitFor("the paywall again") { controller.currentDestination?.id == R.id.navigation_paywall }
    }

    @Test
    fun searchLooksInEveryGroupOfTheCatalog() {
        val main = drawer()
        main.findViewById<View>(R.id.settings_search).performClick()
        val controller = start.navController(main, R.id.main_nav_host_fragment)
        start.waitFor("the search") { controller.currentDestination?.id == R.id.navigation_search }
        // Every catalog group id, joined by commas in catalog order, must reach the search as its
        // TMGS_PDF_GROUPS argument; groups 10 and 20, for example, give "10,20".
        val groups = app.viewState.pdfPlaces.groups.joinToString(",") { it.groupId.toString() }
        assertEquals(groups, controller.currentBackStackEntry!!.arguments!!.getString("TMGS_PDF_GROUPS"))
    }

    @Test
    fun theSubscriptionRowOpensTheStoresSubscriptionPage() {
        // The row opens the store's subscription page as an ACTION_VIEW intent.
        drawer().findViewById<View>(R.id.settings_googlePlaySubscriptions).performClick()
        val opened = start.started()
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://play.google.com/store/account/subscriptions"), opened.data)
    }

    @Test
    fun thePushSwitchStateSurvivesReopeningTheScreen() {
        val main = drawer()
        val push = open<SwitchMaterial>(main, R.id.settings_pushActivation, R.id.fragment_push_notifications, R.id.push_newIssuesSwitch)
        // A fresh device starts with the push switch off.
        assertFalse(push.isChecked)
        push.performClick()
        // The tap is saved at the push server under the device id; the stored state containing
        // "true" proves the request arrived.
        start.waitFor("the state at the push server") { pushes.stateOf(app.userIdPolicy.deviceId)?.contains("true") == true }

        // Going back closes the push screen; reopening builds a new fragment, which must read the
        // saved state back to show the switch on.
        main.onBackPressed()
        assertTrue(open<SwitchMaterial>(main, R.id.settings_pushActivation, R.id.fragment_push_notifications, R.id.push_newIssuesSwitch).isChecked)
    }

    @Test
    fun theAnalyticsConsentIsKeptByTheConfigStoreAndTheSwitchWaitsForIt() {
        // the push state's load (at app init) reloads the switches too: let it land before the tap
        var pushState = false
        // Sets pushState as soon as any evPushchannelsUpdate event is delivered.
        val loaded = object : EventListener { override fun uiEvent(eventName: String?, data: Any?) = false.also { pushState = true } }
        EventBus.register("evPushchannelsUpdate", loaded)
        val main = drawer()
        start.waitFor("the push state") { pushState }
        // Unregistered before the tap, so only the load at init is waited for.
        EventBus.unregister("evPushchannelsUpdate", loaded)
        val analytics = open<SwitchMaterial>(main, R.id.settings_pushActivation, R.id.fragment_push_notifications, R.id.push_p4pAnalyticsSwitch)
        // The switch stays unclickable until its state is loaded, so waiting for isClickable waits
        // for that load.
        start.waitFor("the analytics state") { analytics.isClickable }
        assertFalse(analytics.isChecked)
        analytics.performClick()
        // While the consent is being saved the switch refuses taps, so a second tap cannot race
        // the first save.
        assertFalse("no taps while the state is saved", analytics.isClickable)
        // The stored state is JSON text; spaces are removed so "INAPP":1 matches however the
        // server formats it.
        start.waitFor("the switch at the config store") { switches.stateOf(app.userIdPolicy.deviceId)?.replace(" ", "")?.contains("\"INAPP\":1") == true }
        start.waitFor("the switch taking taps again") { analytics.isClickable }

        // the reopened screen reads it from the config store
        main.onBackPressed()
        val again = open<SwitchMaterial>(main, R.id.settings_pushActivation, R.id.fragment_push_notifications, R.id.push_p4pAnalyticsSwitch)
        start.waitFor("the analytics state") { again.isClickable }
        assertTrue(again.isChecked)
    }

    @Test
    @Config(shadows = [ContextWithCard::class])
    fun withAMemoryCardTheStorageRowShowsAndItsDialogMovesTheIssues() {
        // The card directory is set before drawer(), so the shadow already reports two external
        // dirs when the drawer decides whether to show the storage row.
        card = File(app.cacheDir, "card/Android/data/files").apply { mkdirs() }
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED)
        val main = drawer()
        // An issue file in the current issues dir, which the move must carry over to the card.
        val issue = File(app.storageManager.issuesDir, "1001/issue.pdf").apply { parentFile!!.mkdirs(); writeText("pdf") }
        val moved = ArrayList<Any?>()
        val listener = object : EventListener {
            override fun uiEvent(eventName: String?, data: Any?): Boolean = moved.add(data)
        }
        // The storage-change event records its data; the wait below uses it to know the move
        // finished.
        EventBus.register("evP4PStoragePrimaryStorageChanged", listener)

        main.findViewById<View>(R.id.settings_sdCard).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The dialog lists both storages, internal and card.
        assertEquals(2, list.adapter.count)
        // Item 1 is the card; getChildAt(1) can be null before layout, so the list itself is
        // passed as the clicked view.
        list.performItemClick(list.getChildAt(1) ?: list, 1, 1)
        start.waitFor("the move") { moved.isNotEmpty() }
        // After the move issuesDir points at the card: the same relative path now resolves there,
        // the content came along, and the old file is gone.
        val now = File(app.storageManager.issuesDir, "1001/issue.pdf")
        assertTrue(now.path.startsWith(card!!.path))
        assertEquals("pdf", now.readText())
        assertFalse(issue.exists())
    }

    @Test
    fun anAppIdOfFiveCharactersIsTooShortOneOfTwelveIsRegistered() {
        val main = appIds()
        val input = main.findViewById<TextView>(R.id.registerAppId_textInput)
        input.text = "ABCDE"
        main.findViewById<View>(R.id.registerAppIdButton).performClick()
        // Five characters are too short: the screen answers with a dialog and registers nothing.
        assertEquals(app.getString(R.string.settAppIdEnterIdTooShort), message())

        input.text = "SHARED-ID-01"
        main.findViewById<View>(R.id.registerAppIdButton).performClick()
        // Twelve characters are accepted and the screen switches to the new id.
        start.waitFor("the new id on the screen") { appId(main) == "SHARED-ID-01" }
        // The id server now lists this device alone under the new id.
        assertEquals(setOf(app.userIdPolicy.deviceId), ids.devicesOf("SHARED-ID-01"))
        // The input is cleared after a successful registration.
        assertEquals("", input.text.toString())
    }

    @Test
    fun unregisteringTheDeviceGivesItAnIdOfItsOwnAndUnregisteringOthersKeepsOnlyIt() {
        val main = appIds()
        val policy = app.userIdPolicy
        val shared = policy.userId.appId
        // another device of the user shares the id
        (URL(ids.baseUrl + "/register?device=other-device&appId=$shared").openConnection() as HttpURLConnection).apply { requestMethod = "POST" }.inputStream.close()

        // "From all devices", once confirmed, removes every other device and leaves this one on
        // the id.
        main.findViewById<View>(R.id.unregister_from_all_devices).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        start.waitFor("the other device removed") { ids.devicesOf(shared) == setOf(policy.deviceId) }

        // "From this device", once confirmed, leaves the shared id with no devices and gives this
        // device a new id registered for it alone.
        main.findViewById<View>(R.id.unregister_from_device).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        start.waitFor("an id of its own") { appId(main) != shared }
        assertTrue(ids.devicesOf(shared).isEmpty())
        assertEquals(setOf(policy.deviceId), ids.devicesOf(policy.userId.appId))
    }

    @Test
    fun offlineTheGuardSaysSoAndNothingIsRegistered() {
        val main = appIds()
        val before = app.userIdPolicy.userId.appId
        // With no active network the guard answers with its offline message before any request:
        // neither the server nor the local id changes.
        shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        main.findViewById<TextView>(R.id.registerAppId_textInput).text = "OFFLINE-ID-01"
        main.findViewById<View>(R.id.registerAppIdButton).performClick()
        assertEquals(app.getString(R.string.action_guard_offline), message())
        assertTrue(ids.devicesOf("OFFLINE-ID-01").isEmpty())
        assertEquals(before, app.userIdPolicy.userId.appId)
    }

    @Test
    fun theTechnicalFeedbackMailCarriesTheVersionString() {
        drawer().findViewById<View>(R.id.settings_feedback).performClick()
        val mail = start.started()
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(listOf("feedback@example.org"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(app.getString(R.string.feedback_technical), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The body must include the app version string.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains(app.appVersion))
    }

    @Test
    fun withoutAnEmailAppTheSubscriptionFeedbackSaysSo() {
        val main = drawer()
        // checkActivities(true) makes starting an unresolvable activity fail, so with no mail app
        // installed the screen must show noEmailAppFound.
        shadowOf(app).checkActivities(true)
        main.findViewById<View>(R.id.settings_feedback_abo).performClick()
        assertEquals(app.getString(R.string.noEmailAppFound), message())
    }

    @Test
    fun aCouponCodeGetsTheRefusalOfTheServer() {
        val main = drawer()
        val input = open<TextView>(main, R.id.settings_redeemCode, R.id.fragment_redeem_coupon, R.id.coupon_textInput)
        // an empty entry sends nothing
        main.findViewById<View>(R.id.coupon_redeem).performClick()
        // An empty entry sends nothing, so the coupon server has no request yet.
        assertEquals(null, coupons.lastRequest)

        input.text = "SPRING24"
        // The keyboard's done action submits just like the redeem button.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)
        start.waitFor("the answer") { message() != null }
        assertEquals(app.getString(R.string.gutschein_code_failed), message())
        // The request body is JSON whose "code" field carries the entry as typed.
        assertEquals("SPRING24", JSONObject(coupons.lastRequest).getString("code"))
    }

    @Test
    fun theDrawerShowsTheLoginRowThenTheSubscriptionUntilLogout() {
        val main = drawer()
        fun shown(id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE
        // Before any login the drawer hides the logged-user container.
        assertFalse(shown(R.id.settings_loggedUser_container))
        open<View>(main, R.id.settings_login, R.id.fragment_login, R.id.login_button)
        main.findViewById<TextView>(R.id.login_email_textInput).text = "reader@example.org"
        main.findViewById<TextView>(R.id.login_password_textInput).text = "secret"
        main.findViewById<View>(R.id.login_button).performClick()
        // The sign-in server from startServers answers every login with its fixed rights, so the
        // success dialog follows; confirming it closes it.
        start.waitFor("the answer") { message() == app.getString(R.string.login_message_valid_has_rights) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()

        start.waitFor("the subscription in the drawer") { main.findViewById<View>(R.id.settings_loggedUser_container)?.visibility == View.VISIBLE }
        assertEquals("reader@example.org", main.findViewById<TextView>(R.id.settings_loggedUser_email).text.toString())
        assertFalse(shown(R.id.settings_login))
        val policy = app.accessPolicy as ExternalAboPolicy
        // The granted rights reach the access policy: issue 1002 becomes accessible, 2001 stays
        // locked.
        assertTrue(policy.hasDocAccess(app.viewState.pdfPlaces.findIssue(1002)))
        assertFalse(policy.hasDocAccess(app.viewState.pdfPlaces.findIssue(2001)))
        // kept over a restart of the app
        assertEquals("reader@example.org", (ExternalAboPolicy().getFirstValidExternalAbo() as EntitlementChecker).username)

        // Logout, once confirmed, brings the login row back, hides the subscription and removes
        // the access.
        main.findViewById<View>(R.id.settings_logout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        start.waitFor("the login row again") { shown(R.id.settings_login) }
        assertFalse(shown(R.id.settings_loggedUser_container))
        assertFalse(policy.hasDocAccess(app.viewState.pdfPlaces.findIssue(1002)))
    }

    /** A device with a memory card (Robolectric's devices have none): the card is the second external files dir. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    class ContextWithCard : ShadowContextImpl() {
        /**
         * Returns the primary external files dir first and the card second when card is set;
         * otherwise only the primary dir.
         */
        @Implementation
        public override fun getExternalFilesDirs(type: String?): Array<File> =
            card?.let { arrayOf(getExternalFilesDir(type), it) } ?: arrayOf(getExternalFilesDir(type))
    }

    companion object {
        /**
         * Stop actions in start order; each also clears the system property its server was given.
         */
        private val stops = ArrayList<() -> Unit>()
        private lateinit var content: ContentServer
        private lateinit var ids: DeviceIdServer
        private lateinit var pushes: DeviceStateServer
        private lateinit var coupons: CouponServer
        private lateinit var switches: DeviceStateServer
        /**
         * Set by the memory card test and read by the ContextWithCard shadow, which Robolectric
         * instantiates itself and so can only reach static state.
         */
        private var card: File? = null

        /**
         * Points the app at url through the system property named by setting, and pairs the
         * server's stop with clearing that property.
         */
        private fun serve(setting: String, url: String, stop: () -> Unit) {
            System.setProperty(setting, url)
            stops += { stop(); System.clearProperty(setting) }
        }

        @BeforeClass
        @JvmStatic
        fun startServers() {
            // The state servers write under this temporary directory, so their data lasts across
            // all tests of the class.
            val state = Files.createTempDirectory("state")
            // Port 0 lets the system pick a free port; baseUrl reports the port actually chosen.
            content = ContentServer.start(0, Paths.get("stubs/data")).also { serve("PLATFORM_BASE_URL_PROD", it.baseUrl, it::stop) }
            ids = DeviceIdServer.start(0, state.resolve("ids")).also { serve("DEVICE_ID_URL", it.baseUrl, it::stop) }
            pushes = DeviceStateServer.start("push", 0, state.resolve("push")).also { serve("PUSH_URL", it.baseUrl, it::stop) }
            switches = DeviceStateServer.start("switches", 0, state.resolve("switches")).also { serve("CONFIG_STORE_URL", it.baseUrl, it::stop) }
            coupons = CouponServer.start(0).also { serve("COUPON_URL", it.baseUrl, it::stop) }
            // the sign-in stand-in signs nobody in: this sign-in server grants the publication "CYM" (group 10)
            HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
                createContext("/login") { exchange ->
                    val body = """{"rights": ["CYM_print_2024_3"]}""".toByteArray()
                    exchange.sendResponseHeaders(200, body.size.toLong())
                    exchange.responseBody.use { it.write(body) }
                }
                start()
            }.also { serve("SSO_URL", "http://127.0.0.1:${it.address.port}") { it.stop(0) } }
        }

        @AfterClass
        @JvmStatic
        fun stopServers() = stops.forEach { it() }
    }
}
