package com.obnomex.p4p.autodownload

import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.core.app.NotificationCompat
import com.obnomex.p4p.core.App
import com.obnomex.p4p.push.PushMessageHandler
import com.obnomex.uilib.BackgroundTestApp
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.ContentServer
import java.io.File
import java.nio.file.Paths

/** Auto-download pushes: the service downloads the issues a push names with the issue store. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BackgroundTestApp::class)
class AutoDownloadServiceTest {
    private val app get() = App.get()

    @Before
    fun catalogOnWifi() {
        waitFor("the catalog") { app.viewState?.pdfPlaces != null }
        network(ConnectivityManager.TYPE_WIFI)
    }

    private fun network(type: Int) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))

    private fun startedService() =
        Robolectric.buildService(AutoDownloadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()

    private fun text(id: Int) = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)
        ?.extras?.getCharSequence(NotificationCompat.EXTRA_TEXT)?.toString()

    @Test
    fun aPushDownloadsTheFreeIssueItNamesAndSkipsThePaidOne() {
        val free = app.viewState.pdfPlaces.findIssue(1001)
        val paid = app.viewState.pdfPlaces.findIssue(1002)

        assertEquals(-1, PushMessageHandler.onMessageReceived("p1", null, null, "download?pdfDocumentIds=1001,1002", null, emptyMap()))
        assertEquals(AutoDownloadService.ACTION_INIT, shadowOf(app).peekNextStartedService().action)
        val service = startedService()
        assertEquals(app.getString(delius.klasing.android.R.string.autoDownloadInitializing),
            shadowOf(service).lastForegroundNotification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())

        waitFor("the end of the auto download") { shadowOf(service).isStoppedBySelf }
        assertEquals(IssueDir.STATE_COMPLETE, free.issueDir.state)
        assertEquals(File("stubs/data/catalog/10/1001/files/issue.pdf").length(), File(free.dir, "issue.pdf").length())
        assertEquals(IssueDir.STATE_NONE, paid.issueDir.state)
        assertFalse(paid.dir.exists())
        assertEquals(app.getString(delius.klasing.android.R.string.autoDownloadFailed, "${free.title}, ${paid.title}"), text(1))
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun onMobileDataItWaitsForWifi() {
        network(ConnectivityManager.TYPE_MOBILE) // not for downloads unless the user allows it
        val newest = app.viewState.pdfPlaces.findIssue(2002) // the newest issue of group 20
        assertTrue(AutoDownloadService.processPush("download?pdfPlaceIds=20", "p3", null, null, emptyMap()))
        val service = startedService()
        Thread.sleep(1_500)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(IssueDir.STATE_NONE, newest.issueDir.state)

        network(ConnectivityManager.TYPE_WIFI)
        waitFor("the end of the auto download") { shadowOf(service).isStoppedBySelf }
        assertEquals(IssueDir.STATE_COMPLETE, newest.issueDir.state)
        assertEquals(app.getString(delius.klasing.android.R.string.autoDownloadFinished, newest.title), text(1))
    }

    @Test
    fun switchedOffAPushStartsNothing() {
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
