/*
 * Listens for issue-directory updates and, when a directory is reported removed, schedules
 * background work to delete that issue's data. initialize registers the handler with
 * EventDispatcher under "evIssueDirUpdate", and uiEvent filters the incoming events.
 * removeIssueData reads two boolean resource flags and enqueues two independent one-time
 * WorkManager requests, each carrying the issue id.
 */
package app.ui.support

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.impl.WorkManagerImpl
import androidx.work.workDataOf
import com.obnomex.epub.workers.RemoveCloudEpubBookmarksWork
import com.obnomex.epub.workers.RemoveIssueWork
import com.obnomex.events.EventDispatcher
import com.obnomex.events.EventListener
import lib.reader.base.model.issues.IssueDir
import lib.reader.base.model.issues.IssueDirEvent
import delius.klasing.android.R

class IssueEventHandler(private val appContext: Context) : EventListener {

    /**
     * Removes the data of the given issue directory by enqueueing
     * [RemoveIssueWork] and [RemoveCloudEpubBookmarksWork].
     */
    private fun removeIssueData(dir: IssueDir) {
        val resources = appContext.resources
        // The flags are passed to the workers rather than checked here, so both requests are
        // enqueued whatever their values.
        val removeBookmarks = resources.getBoolean(R.bool.epub_removeBookmarksWithIssue)
        val removeHighlights = resources.getBoolean(R.bool.epub_removeHighlightsWithIssue)
        val issueId = dir.id

        val workManager = WorkManagerImpl.getInstance(appContext)

        workManager.enqueue(
            OneTimeWorkRequest.Builder(RemoveIssueWork::class.java)
                .setInputData(workDataOf(
                    "workerIssueId" to issueId,
                    "workerRemoveBookmarks" to removeBookmarks,
                    "workerRemoveHighlights" to removeHighlights,
                ))
                .build()
        )
        // Only the bookmarks flag goes to this request. It is not chained to the first, so
        // WorkManager gives no ordering between the two.
        workManager.enqueue(
            OneTimeWorkRequest.Builder(RemoveCloudEpubBookmarksWork::class.java)
                .setInputData(workDataOf(
                    "workerIssueId" to issueId,
                    "workerRemoveBookmarks" to removeBookmarks,
                ))
                .build()
        )
    }

    /**
     * Returns true for every "evIssueDirUpdate" event, even when the payload is not an
     * IssueDirEvent or its type is not REMOVED. Any other type returns false.
     */
    override fun uiEvent(type: String?, event: Any?): Boolean {
        if (type == "evIssueDirUpdate") {
            (event as? IssueDirEvent)?.let { issueDirEvent ->
                if (issueDirEvent.type == IssueDirEvent.Type.REMOVED) {
                    removeIssueData(issueDirEvent.dir)
                }
            }
        } else return false

        return true
    }

    /**
     * Until this runs, no directory removal reaches uiEvent. Nothing in this class removes the
     * listener again.
     */
    fun initialize() {
        EventDispatcher.addListener("evIssueDirUpdate", this)
    }
}
