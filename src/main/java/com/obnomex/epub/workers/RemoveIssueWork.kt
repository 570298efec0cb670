/*
 * Background job that clears local data for one issue id on the IO dispatcher. Bookmarks and
 * highlights are deleted only when their flags are true, while notes and the reading position are
 * always deleted. Last, the preference entry keyed by the id's decimal string is removed. A
 * missing, non-numeric or -1 id fails the work before anything is deleted.
 */
package com.obnomex.epub.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.obnomex.epub.data.local.EpubDatabase
import delius.klasing.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RemoveIssueWork(
    private val appContext: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(appContext, workerParameters) {

    private val database by lazy { EpubDatabase.getInstance(appContext) }
    private val preferences by lazy {
        appContext.getSharedPreferences(
            appContext.getString(R.string.epub_preferences_key),
            Context.MODE_PRIVATE
        )
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val issueId = (inputData.keyValueMap["workerIssueId"] as? Number)?.toLong() ?: -1L

        if (issueId == -1L) {
            return@withContext Result.failure()
        }

        if (inputData.getBoolean("workerRemoveBookmarks", false)) {
            database.bookmarkDao().deleteByDocument(issueId)
        }

        if (inputData.getBoolean("workerRemoveHighlights", false)) {
            database.highlightDao().deleteByDocument(issueId)
        }

        database.noteDao().deleteByBookCode(issueId)
        database.readingPositionDao().deleteByDocument(issueId)

        // apply() writes to disk asynchronously, so success may be reported before the removal is
        // persisted.
        preferences.edit().remove(issueId.toString()).apply()

        return@withContext Result.success()
    }
}
