/*
 * Backs the EPUB bookmark and highlight lists: loading them, removing entries, starting an issue
 * download, and opening the reader. GetBookmarks turns a cloud-update event into a LiveData signal
 * so the UI can reload by calling invoke again. Remove blocks the calling thread on IO work.
 * OpenIssueAction and IssueAccess resolve issues through the app-wide pdfPlaces: highlights by
 * leftMargin and bookmarks by issueId. IssueAccess opens the reader when the issue directory is
 * complete; otherwise it reports whether the user has access, as a BookmarkAccessState.
 */
package com.obnomex.app.usecases

import androidx.lifecycle.LiveData
import app.epub.reader.EpubReader.ReaderLauncher
import app.epub.repository.source.AnnotationSource
import app.epub.repository.source.EpubBookSource
import app.reader.PageInfo
import app.reader.PageInfo3
import com.obnomex.app.engine.policies.IssueActionHandler
import com.obnomex.app.util.BookmarkAccessState
import com.obnomex.app.util.ObserverAwareLiveData
import com.obnomex.events.EventCenter
import com.obnomex.events.EventListener
import com.obnomex.p4p.core.App
import lib.reader.base.model.issues.IssueDir
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class EpubUseCases(
  val getBookmarks: GetBookmarks,
  val getHighlights: GetHighlights,
  val remove: Remove,
  val download: OpenIssueAction,
  val onClick: IssueAccess
) {
  class GetBookmarks(
    private val bookmarksRepository: EpubBookSource
  ): EventListener {
    /**
     * Only ever set to true, so each emission is a reload signal rather than a state.
     */
    private val _bookmarksUpdated = ObserverAwareLiveData<Boolean>()
    val bookmarksUpdated: LiveData<Boolean>
      get() = _bookmarksUpdated

    init {
      EventCenter.addListener("evCloudBookmarksUpdated", this)
    }

    suspend operator fun invoke(): List<PageInfo3> {
      return bookmarksRepository.getAllBooks()
    }

    override fun uiEvent(name: String?, data: Any?): Boolean {
      if (name == "evCloudBookmarksUpdated") {
        // postValue may be called off the main thread, but several posts made before the main
        // thread runs reach observers as a single value.
        _bookmarksUpdated.postValue(true)
        return true
      }
      return false
    }
  }

  class GetHighlights(
    private val highlightsRepository: AnnotationSource
  ) {
    suspend fun fetchHighlights(): List<PageInfo> {
      return highlightsRepository.getAllHighlights()
    }
  }

  class Remove(
    private val bookmarksRepository: EpubBookSource,
    private val highlightsRepository: AnnotationSource
  ) {
    fun removeHighlight(highlight: PageInfo): BookmarkAccessState {
      // Blocks the calling thread until the IO work completes. REMOVED is returned only if the
      // remove call did not throw.
      return runBlocking(Dispatchers.IO) {
        highlightsRepository.removeHighlight(highlight)
        BookmarkAccessState.REMOVED
      }
    }

    fun removeBookmark(pageInformation: PageInfo3): BookmarkAccessState {
      return runBlocking(Dispatchers.IO) {
        bookmarksRepository.removeBookmark(pageInformation)
        BookmarkAccessState.REMOVED
      }
    }
  }

  class OpenIssueAction(
    private val issueActionPolicy: IssueActionHandler,
    private val autoOpen: IssueUseCases.AutoOpen
  ) {
    /**
     * Does nothing if coreData, pdfPlaces or the matching issue is missing. Otherwise the download
     * is started before autoOpen receives the same issue.
     */
    fun openHighlightIssue(highlight: PageInfo) {
      App.getInstance().coreData?.pdfPlaces?.findIssue(highlight.leftMargin)?.also {
        issueActionPolicy.startDownload(it)
        autoOpen(it)
      }
    }

    fun openBookmarkIssue(bookmark: PageInfo3) {
      App.getInstance().coreData?.pdfPlaces?.findIssue(bookmark.issueId)?.also {
        issueActionPolicy.startDownload(it)
        autoOpen(it)
      }
    }
  }

  class IssueAccess(
    private val issueActionPolicy: IssueActionHandler
  ) {
    fun highlightAccess(highlight: PageInfo): BookmarkAccessState {
      // Any null in the chain makes the comparison false, so an unresolvable issue takes the else
      // branch.
      val isOpen = App.getInstance().coreData?.pdfPlaces?.findIssue(highlight.leftMargin)?.issueDir?.state() == IssueDir.STATE_COMPLETE
      if (isOpen) {
        // With no current activity no reader starts, yet OPENED is still returned.
        App.getInstance().getCurrentActivity()
            ?.let { ReaderLauncher(it) }
            ?.also { launcher ->
              App.getInstance().coreData?.pdfPlaces?.findIssue(highlight.leftMargin)?.let { issue ->
                launcher.putDocumentId(issue.id)
                // Yields null when the issue directory holds no .epub file or cannot be listed.
                issue.dir.listFiles()?.firstOrNull { file -> file.extension == "epub" }
              }?.also { file -> launcher.setEpubFile(file) }

              // The highlight's scaleX value is passed as the reader's start position.
              launcher.setStartPosition(highlight.scaleX)
              launcher.startReader()
            }
        return BookmarkAccessState.OPENED
      } else {
        // Holds hasAccess(). Access without a complete directory yields NOT_DOWNLOADED; no access,
        // or an issue that cannot be found, yields NO_ACCESS.
        val isDownloaded = App.getInstance().coreData?.pdfPlaces?.findIssue(highlight.leftMargin)?.hasAccess()
        return if (isDownloaded != null && isDownloaded) {
          BookmarkAccessState.NOT_DOWNLOADED
        } else BookmarkAccessState.NO_ACCESS
      }
    }

    fun bookmarkAccess(bookmark: PageInfo3): BookmarkAccessState {
      // Same flow as highlightAccess, keyed by issueId, with the start position taken from
      // bookmark.position.
      val isOpen = App.getInstance().coreData?.pdfPlaces?.findIssue(bookmark.issueId)?.issueDir?.state() == IssueDir.STATE_COMPLETE
      if (isOpen) {
        App.getInstance().getCurrentActivity()
          ?.let { ReaderLauncher(it) }
          ?.also { launcher ->
            App.getInstance().coreData?.pdfPlaces?.findIssue(bookmark.issueId)?.let { issue ->
              launcher.putDocumentId(issue.id)
              // Yields null when the issue directory holds no .epub file or cannot be listed.
              issue.dir.listFiles()?.firstOrNull { file -> file.extension == "epub" }
            }?.also { file -> launcher.setEpubFile(file) }

            launcher.setStartPosition(bookmark.position)
            launcher.startReader()
          }
        return BookmarkAccessState.OPENED
      } else {
        // As in highlightAccess, null means the issue could not be found and falls through to
        // NO_ACCESS.
        val isDownloaded = App.getInstance().coreData?.pdfPlaces?.findIssue(bookmark.issueId)?.hasAccess()
        return if (isDownloaded != null && isDownloaded) {
          BookmarkAccessState.NOT_DOWNLOADED
        } else BookmarkAccessState.NO_ACCESS
      }
    }
  }
}
