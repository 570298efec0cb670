/*
 * Bookmark use cases built on the bookmarks repository, the issue action handler and the cover
 * loader. A click opens the bookmark's issue when it is opened; otherwise it returns
 * NOT_DOWNLOADED or NO_ACCESS depending on access, without opening anything. The download entry
 * starts the issue download and hands the issue to auto-open. Covers prefer an existing local
 * thumbnail over the issue's cover URL.
 */
package com.obnomex.app.usecases

import android.widget.ImageView
import androidx.lifecycle.LiveData
import com.bumptech.glide.RequestManager
import com.obnomex.app.engine.policies.CoverImageLoader
import com.obnomex.app.engine.policies.IssueActionHandler
import com.obnomex.app.repository.BookmarksRepository
import com.obnomex.app.usecases.IssueUseCases.AutoOpen
import com.obnomex.app.util.BookmarkAccessState
import com.obnomex.p4p.core.App
import com.obnomex.p4p.policies.bookmarks.cloud.Bookmark
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use cases for bookmarks: listing them, loading their covers, handling clicks,
 * removing them and downloading their issues.
 */
class BookmarkUseCases(
    val getAll: GetAllBookmarks,
    val loadCover: LoadCover,
    val onClick: BookmarkClickHandler,
    val remove: BookmarkRemover,
    val download: BookmarkOpener
) {
    class BookmarkOpener(
        private val issueActionPolicy: IssueActionHandler,
        private val autoOpen: AutoOpen
    ) {
        fun open(bookmark: Bookmark) {
            issueActionPolicy.startDownload(bookmark.issue)

            autoOpen(bookmark.issue)
        }
    }

    class GetAllBookmarks(
        private val bookmarksRepository: BookmarksRepository
    ) {
        fun observeBookmarks(): LiveData<List<Bookmark>> = bookmarksRepository.bookmarks
    }

    class LoadCover(
        private val imagesPolicy: CoverImageLoader
    ) {
        suspend fun load(glide: RequestManager, bookmark: Bookmark, view: ImageView) = withContext(Dispatchers.Main) {
            // The local file check runs off the main thread; the load itself goes back to Main.
            val localThumb = withContext(Dispatchers.Default) {
                bookmark.localFile()?.let { localFile ->
                    if (localFile.exists()) localFile
                    else null
                }
            }

            if (localThumb != null) {
                glide.load(localThumb)
                    .into(view)
                // Makes this branch yield Unit instead of Glide's target.
                Unit
            } else {
                // No existing local thumbnail, including a null localFile(): fall back to the
                // cover URL, passed as both URL arguments.
                val imageUrl = bookmark.issue.getCoverUrl(false)

                imagesPolicy.loadImage(glide, imageUrl, imageUrl, view)
            }
        }
    }

    class BookmarkClickHandler(
        private val issueActionPolicy: IssueActionHandler
    ) {
        fun handleClick(bookmark: Bookmark): BookmarkAccessState {
            return if (bookmark.isOpened()) {
                // Opens at the bookmark's saved page number.
                issueActionPolicy.openIssue(App.i().p(), bookmark.issue, bookmark.pageNumber, false, this, bookmark)
                BookmarkAccessState.OPENED
            } else {
                // Nothing is opened here; the caller gets a state to act on.
                if (bookmark.issue.hasAccess()) BookmarkAccessState.NOT_DOWNLOADED
                else BookmarkAccessState.NO_ACCESS
            }
        }
    }

    class BookmarkRemover(
        private val bookmarksRepository: BookmarksRepository
    ) {
        fun remove(bookmark: Bookmark): BookmarkAccessState {
            bookmarksRepository.removeBookmark(bookmark)
            // Always REMOVED once removeBookmark returns.
            return BookmarkAccessState.REMOVED
        }
    }
}
