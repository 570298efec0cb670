/*
 * Background job that deletes every bookmark the cloud repository returns for the issue id in its
 * input data, working on the IO dispatcher. A missing or non-numeric id fails the work. A valid id
 * with the remove flag off succeeds without touching anything.
 */
package com.obnomex.epub.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.epub.repository.CloudEpubBookmarksRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RemoveCloudEpubBookmarksWork(
    appContext: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(appContext, workerParameters) {

    private val repository by lazy { CloudEpubBookmarksRepository() }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // Reading the raw map accepts any Number, so an Int 42 becomes 42L. A missing value, a
        // non-numeric value, or a supplied -1 all end up as -1.
        val issueId = (inputData.keyValueMap["workerIssueId"] as? Number)?.toLong() ?: -1L
        val removeBookmarks = inputData.getBoolean("workerRemoveBookmarks", false)

        if (issueId == -1L) {
            return@withContext Result.failure()
        }

        if (removeBookmarks) {
            val books = repository.getBooksByCategory(issueId)
            for (bookmark in books)
                repository.removeBookmark(bookmark)
            return@withContext Result.success()
        }

        // Reached only when the remove flag is absent or false: nothing to do.
        Result.success()
    }
}
