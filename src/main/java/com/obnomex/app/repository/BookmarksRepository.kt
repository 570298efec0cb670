/*
 * Keeps a LiveData list of cloud bookmarks, reloading it on construction, after each removal and
 * on cloud-update events. Each reload runs on the injected dispatcher within the global scope and
 * posts its result back.
 */
package com.obnomex.app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obnomex.events.EventListener
import com.obnomex.events.EventManager
import com.obnomex.p4p.policies.bookmarks.cloud.Bookmark
import com.obnomex.p4p.policies.bookmarks.cloud.CloudBookmarksManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BookmarksRepository(private val cloudBookmarksManager: CloudBookmarksManager,
                          private val globalCoroutineScope: CoroutineScope,
                          private val externalCoroutineDispatcher: CoroutineDispatcher) : EventListener {

    private val _bookmarks = MutableLiveData<List<Bookmark>>()

    val bookmarks = _bookmarks as LiveData<List<Bookmark>>

    init {
        reloadBookmarks()
        EventManager.register("evCloudBookmarksUpdated", this)
    }

    /**
     * Runs off the main thread, so the result is delivered with postValue rather than setValue.
     */
    private fun reloadBookmarks(): Job {
        return globalCoroutineScope.launch(externalCoroutineDispatcher) {
            val bookmarks = cloudBookmarksManager.getAllBookmarks(false)
            _bookmarks.postValue(bookmarks)
        }
    }

    fun removeBookmark(bookmark: Bookmark) {
        // Removal is called on the caller's thread before the reload is launched.
        cloudBookmarksManager.removeBookmark(bookmark)
        reloadBookmarks()
    }

    override fun uiEvent(message: String?, data: Any?): Boolean = when (message) {
        "evCloudBookmarksUpdated" -> {
            reloadBookmarks()
            true
        }
        else -> false
    }
}
