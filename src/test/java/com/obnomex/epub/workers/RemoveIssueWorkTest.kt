/*
 * Runs the workers that clean up after an issue is removed, with WorkManager started as on a
 * device, and checks which book's data is left. Before each test, books 10 and 11 each get a
 * bookmark, a highlight, a paging row, a reading position, a progress value in the epub
 * preferences and a cloud bookmark. run enqueues a one-time request with the input keys
 * workerIssueId, workerRemoveBookmarks and workerRemoveHighlights. It then blocks until the work
 * finishes. Removing book 10 with both flags true must leave only book 11. With both flags false,
 * the bookmarks and highlights of book 10 stay, but its paging row and progress still go.
 */
package com.obnomex.epub.workers

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import app.epub.model.EpubBookmark
import app.epub.model.LocalHighlight
import app.epub.model.LocalItemRef
import app.epub.model.PagingInfo
import app.epub.repository.CloudEpubBookmarksRepository
import app.reader.PageInfo3
import com.obnomex.epub.data.local.EpubDatabase
import com.obnomex.p4p.policies.bookmarks.cloud.CloudBookmarksPolicy
import delius.klasing.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The clean-up when an issue is removed, run by WorkManager (started from the manifest) with the
 * requests IssueEventHandler enqueues.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoveIssueWorkTest {
    /**
     * Read through getters, because Robolectric gives each test a new Application; the database
     * and preferences are looked up from the current one.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val db get() = EpubDatabase.getInstance(app)
    private val progress get() = app.getSharedPreferences(app.getString(R.string.epub_preferences_key), Context.MODE_PRIVATE)
    /**
     * A new cloud repository for each test instance.
     */
    private val cloud = CloudEpubBookmarksRepository()

    @Before
    fun fillTwoBooks() = runBlocking(Dispatchers.IO) {
        // The URL setting is set first, then the cloud bookmarks policy is reset and initialised,
        // so it picks up this setting; tearDown clears both.
        System.setProperty(CloudBookmarksPolicy.URL_SETTING, "")
        CloudBookmarksPolicy.reset()
        CloudBookmarksPolicy.init(app)
        db.clearAllTables()
        for (book in listOf(10, 11)) {
            db.bookmarkDao().insert(EpubBookmark(book.toLong()).apply { bookCode = book })
            db.highlightDao().insert(LocalHighlight(book.toLong()).apply { bookCode = book })
            db.noteDao().insert(PagingInfo(book.toLong()).apply { bookCode = book })
            db.readingPositionDao().upsert(LocalItemRef(book.toLong()).apply { bookCode = book })
            // Progress is stored under the book code as the raw bits of 0.5; a removed book's key
            // must be gone afterwards.
            progress.edit().putLong(book.toString(), 0.5.toRawBits()).commit()
            cloud.addBookmark(PageInfo3().apply { documentId = book })
        }
    }

    @After
    fun tearDown() {
        System.clearProperty(CloudBookmarksPolicy.URL_SETTING)
        CloudBookmarksPolicy.reset()
    }

    @Test
    fun removingAnIssueDeletesItsDataAndKeepsTheOtherBooks() {
        // issue ids arrive as Int (IssueDir.id), as the handler puts them
        run(RemoveIssueWork::class.java, workDataOf(
            "workerIssueId" to 10, "workerRemoveBookmarks" to true, "workerRemoveHighlights" to true))
        // The cloud bookmarks are removed by their own worker, with the same issue id.
        run(RemoveCloudEpubBookmarksWork::class.java, workDataOf("workerIssueId" to 10, "workerRemoveBookmarks" to true))
        runBlocking(Dispatchers.IO) { assertOnlyBook11Left() }
    }

    private suspend fun assertOnlyBook11Left() {

        assertEquals(listOf(11), db.bookmarkDao().getAll().map { it.bookCode })
        assertEquals(listOf(11), db.highlightDao().getAll().map { it.bookCode })
        assertEquals(listOf(11), db.noteDao().getRange(0, 10).map { it.bookCode })
        // Book 10 has no reading position left, while book 11's row keeps its id 11.
        assertEquals(null, db.readingPositionDao().getPosition(10, 0))
        assertEquals(11L, db.readingPositionDao().getPosition(11, 0)!!.id)
        // Only book 11's progress key remains in the preferences.
        assertEquals(setOf("11"), progress.all.keys)
        assertEquals(listOf(11), cloud.getAllBooks().map { it.documentId })
    }

    @Test
    fun bookmarksAndHighlightsStayWhenTheSettingsKeepThem() {
        // The same keys as a Long id, which the workers must handle as well.
        run(RemoveIssueWork::class.java, workDataOf(
            "workerIssueId" to 10L, "workerRemoveBookmarks" to false, "workerRemoveHighlights" to false))
        // The cloud worker must still succeed when it is told to keep the bookmarks.
        assertEquals(WorkInfo.State.SUCCEEDED,
            run(RemoveCloudEpubBookmarksWork::class.java, workDataOf("workerIssueId" to 10L, "workerRemoveBookmarks" to false)))
        runBlocking(Dispatchers.IO) { assertBothBooksKeepBookmarksAndHighlights() }
    }

    private suspend fun assertBothBooksKeepBookmarksAndHighlights() {

        assertEquals(listOf(10, 11), db.bookmarkDao().getAll().map { it.bookCode }.sorted())
        assertEquals(listOf(10, 11), db.highlightDao().getAll().map { it.bookCode }.sorted())
        // Paging rows and progress of book 10 are removed even when the settings keep bookmarks
        // and highlights.
        assertEquals(listOf(11), db.noteDao().getRange(0, 10).map { it.bookCode })
        assertEquals(setOf("11"), progress.all.keys)
        assertEquals(listOf(10, 11), cloud.getAllBooks().map { it.documentId }.sorted())
    }

    /**
     * Enqueues the worker with its input and blocks until the work has finished, returning its
     * final state.
     */
    private fun run(worker: Class<out androidx.work.ListenableWorker>, input: androidx.work.Data): WorkInfo.State {
        val request = OneTimeWorkRequest.Builder(worker).setInputData(input).build()
        val workManager = workManager()
        workManager.enqueue(request)
        return waitFor(workManager, request.id)
    }

    /**
     * WorkManager of this test's app: started the first time as on a device, by androidx.startup's
     * provider that the manifest declares; afterwards a fresh one for each test's new app.
     */
    private fun workManager(): WorkManagerImpl {
        // On first use, WorkManager is started by androidx.startup's provider, as the manifest
        // declares.
        if (WorkManagerImpl.getInstance() == null) {
            Robolectric.setupContentProvider(InitializationProvider::class.java)
        } else if (WorkManagerImpl.getInstance()!!.applicationContext !== app) {
            // A WorkManager left over from an earlier test holds that test's app, so it is
            // replaced by one for this app, running its tasks on a single-thread executor.
            WorkManagerImpl.setDelegate(WorkManagerImpl(app, Configuration.Builder().build(),
                WorkManagerTaskExecutor(Executors.newSingleThreadExecutor())))
        }
        return WorkManagerImpl.getInstance(app)
    }

    private fun waitFor(workManager: WorkManagerImpl, id: UUID): WorkInfo.State {
        // Polls for at most 10 seconds; each lookup of the WorkInfo may itself wait up to 5
        // seconds.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            val state = workManager.getWorkInfoById(id).get(5, TimeUnit.SECONDS).state
            if (state.isFinished) return state
            shadowOf(Looper.getMainLooper()).idle()   // the worker is started on the main thread
            Thread.sleep(10)
        }
        // The work never reached a finished state within the time.
        throw AssertionError("work $id not finished")
    }
}
