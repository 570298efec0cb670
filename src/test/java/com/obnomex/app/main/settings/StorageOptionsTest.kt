package com.obnomex.app.main.settings

import android.os.Environment
import android.widget.ListView
import com.obnomex.app.repository.StorageOptionsViewModel
import com.obnomex.events.EventBus
import com.obnomex.events.EventListener
import com.obnomex.p4p.core.App
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import stubs.ContentServer
import java.io.File
import java.nio.file.Paths

/** The storage location row and dialog: shown with a memory card only; the choice moves the issues. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SettingsTestApp::class)
class StorageOptionsTest {

    /** A device with a memory card (Robolectric's devices have none): the card is the second external files dir. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    class ContextWithCard : ShadowContextImpl() {
        @Implementation
        public override fun getExternalFilesDirs(type: String?): Array<File> =
            card?.let { arrayOf(getExternalFilesDir(type), it) } ?: arrayOf(getExternalFilesDir(type))
    }

    @Test
    fun withOneStorageThereIsNoChoice() {
        assertFalse(StorageOptionsViewModel().storageOptionsAvailable.value!!)
    }

    @Test
    @Config(shadows = [ContextWithCard::class])
    fun theDialogListsTheStoragesAndTheChoiceMovesTheIssues() {
        val app = App.get()
        card = File(app.cacheDir, "card/Android/data/files").apply { mkdirs() }
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED)
        val issue = File(app.storageManager.issuesDir, "1001/issue.pdf").apply { parentFile!!.mkdirs(); writeText("pdf") }
        val moved = ArrayList<Any?>()
        val listener = object : EventListener {
            override fun uiEvent(eventName: String?, data: Any?): Boolean = moved.add(data)
        }
        EventBus.register("evP4PStoragePrimaryStorageChanged", listener)

        val storage = StorageOptionsViewModel()
        assertTrue(storage.storageOptionsAvailable.value!!)
        Robolectric.buildActivity(SettingsHostActivity::class.java).setup()
        storage.showStorageOptionsDialog()
        val list = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        assertEquals(2, list.adapter.count)
        list.performItemClick(list.getChildAt(1) ?: list, 1, 1)
        waitFor("the move") { moved.isNotEmpty() }

        val now = File(app.storageManager.issuesDir, "1001/issue.pdf")
        assertTrue(now.path.startsWith(moved[0].toString()))
        assertEquals("pdf", now.readText())
        assertFalse(issue.exists())
        assertEquals(app.storageManager.primaryRoot, moved[0])
    }

    companion object {
        private lateinit var content: ContentServer
        private var card: File? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            content = ContentServer.start(0, Paths.get("stubs/data"))
            System.setProperty("PLATFORM_BASE_URL_PROD", content.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            card = null
            content.stop()
            System.clearProperty("PLATFORM_BASE_URL_PROD")
        }
    }
}
