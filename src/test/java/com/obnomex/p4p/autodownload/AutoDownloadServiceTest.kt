/*
 * Checks how a download push is handled by AutoDownloadService against a local content server.
 * Before each test, the catalog must be loaded and Wi-Fi must be the active network. A push that
 * processPush accepts queues a service start, which startedService picks up and runs. The test
 * then follows the newest issue's IssueDir state and the text of notification 1. One content
 * server serves every test of the class.
 */
package com.obnomex.p4p.autodownload

import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.core.app.NotificationCompat
import com.obnomex.p4p.core.App
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import lib.reader.base.model.issues.IssueDir
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.ContentServer
import java.nio.file.Paths

/** Auto-download pushes in the app (the download of a push's issues is tested from the start: BackgroundFromStartTest). */
@RunWith(RobolectricTestRunner::class)
class AutoDownloadServiceTest {
    private val app get() = App.get()

    @Before
    fun catalogOnWifi() {
        // The push is resolved against pdfPlaces, so no push may be sent until the catalog has
        // loaded.
        waitFor("the catalog") { app.viewState?.pdfPlaces != null }
        network(ConnectivityManager.TYPE_WIFI)
    }

    /**
     * Replaces the shadow ConnectivityManager's active network with a connected one of the given
     * type, which is what the service sees as the current connection.
     */
    private fun network(type: Int) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))

    /**
     * Takes the next intent queued through startService and creates the service from it, then
     * delivers onStartCommand with flags 0 and start id 1.
     */
    private fun startedService() =
        Robolectric.buildService(AutoDownloadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()

    /**
     * Gives null if notification id has not been posted or carries no text.
     */
    private fun text(id: Int) = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)
        ?.extras?.getCharSequence(NotificationCompat.EXTRA_TEXT)?.toString()

    @Test
    fun onMobileDataItWaitsForWifi() {
        network(ConnectivityManager.TYPE_MOBILE) // not for downloads unless the user allows it
        val newest = app.viewState.pdfPlaces.findIssue(2002) // the newest issue of group 20
        assertTrue(AutoDownloadService.processPush("download?pdfPlaceIds=20", "p3", null, null, emptyMap()))
        val service = startedService()
        // The sleep and the main-looper idle give the service time to act, so a state still at
        // STATE_NONE afterwards shows it held back on mobile data.
        Thread.sleep(1_500)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(IssueDir.STATE_NONE, newest.issueDir.state)

        network(ConnectivityManager.TYPE_WIFI)
        // The service stops itself after the download, so its stop marks the end of the work.
        waitFor("the end of the auto download") { shadowOf(service).isStoppedBySelf }
        assertEquals(IssueDir.STATE_COMPLETE, newest.issueDir.state)
        assertEquals(app.getString(delius.klasing.android.R.string.autoDownloadFinished, newest.title), text(1))
    }

    @Test
    fun switchedOffAPushStartsNothing() {
        // The start queued by the app itself is cleared, so a null next start shows that the push
        // started nothing.
        AutoDownloadService.disable()
        shadowOf(app).clearStartedServices()

        assertFalse(AutoDownloadService.processPush("download?pdfDocumentIds=1001", "p2", null, null, emptyMap()))
        assertNull(shadowOf(app).nextStartedService)
    }

    companion object {
        private lateinit var content: ContentServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Port 0 picks a free port, and the base URL setting is set ahead of each test's app
            // so that the app's init reaches this server.
            content = ContentServer.start(0, Paths.get("stubs/data"))
            System.setProperty("PLATFORM_BASE_URL_PROD", content.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            content.stop()
        }
    }
}
