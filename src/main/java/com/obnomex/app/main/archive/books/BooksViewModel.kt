/*
 * Backs the EPUB archive screen: it narrows accessible issues to EPUBs sorted newest first,
 * reports used space, and keeps bookmark and highlight lists that are reloaded on IO coroutines.
 * Reloads run at creation, on every bookmarksUpdated change, on refresh, and 300 ms after an issue
 * action. Thumbnails show the matching issue's cover, and while loading is true an access request
 * removes the item instead of resolving access.
 */
package com.obnomex.app.main.archive.books

import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.reader.PageInfo3 as PageBookmark
import app.reader.PageInfo
import app.config.Issue
import com.obnomex.app.base.BaseIssueViewModel
import com.obnomex.app.usecases.EpubUseCases
import com.obnomex.app.usecases.IssueUseCases
import com.obnomex.app.usecases.account.UsedSpaceCalculator
import com.obnomex.app.util.BookmarkAccessState
import com.obnomex.app.util.ItemImageLoader
import com.obnomex.app.util.PageThumbnailLoader
import com.obnomex.p4p.core.App
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class BooksViewModel @Inject constructor(
    private val epubUseCases: EpubUseCases,
    issueUseCases: IssueUseCases,
    calculateUsedSpace: UsedSpaceCalculator,
) : BaseIssueViewModel(issueUseCases), PageThumbnailLoader, ItemImageLoader {

    override val scope: CoroutineScope = viewModelScope

    /**
     * Computed once, for the "epub" category, when the ViewModel is built.
     */
    private val usedSpace = calculateUsedSpace("epub")

    private val highlights = MutableLiveData<List<PageInfo>>()
    private val bookmarks = MutableLiveData<List<PageBookmark>>()

    /**
     * Recomputed on each change of the accessible list; issues with equal releaseDate keep their
     * incoming order because sortedByDescending is stable.
     */
    private val issues = issueUseCases.getAccessibleIssues.observeAccessible()
        .map { issueList ->
            issueList.filter {
                it.isEpub
            }.sortedByDescending { it.releaseDate }
        }

    init {
        reloadBookmarks()
        reloadHighlights()

        loading.observeForever { }
        // Any update signal reloads both lists, not just bookmarks.
        epubUseCases.getBookmarks.bookmarksUpdated.observeForever {
            reloadBookmarks()
            reloadHighlights()
        }
    }

    fun getIssues(): LiveData<List<Issue>> = issues

    val bookmarksLiveData: LiveData<List<PageBookmark>> get() = bookmarks

    val highlightsLiveData: LiveData<List<PageInfo>> get() = highlights

    fun getUsedSpace(): LiveData<Long> = usedSpace

    /**
     * postValue is needed because the fetch runs on the IO dispatcher; overlapping launches can
     * finish in any order, and the last post wins.
     */
    private fun reloadBookmarks() = viewModelScope.launch(Dispatchers.IO) {
        bookmarks.postValue(epubUseCases.getBookmarks())
    }

    private fun reloadHighlights() = viewModelScope.launch(Dispatchers.IO) {
        highlights.postValue(epubUseCases.getHighlights.fetchHighlights())
    }

    fun refresh() {
        reloadBookmarks()
        reloadHighlights()
    }

    override fun handleIssueAction(issue: Issue) {
        super.handleIssueAction(issue)
        // Posted to the main looper outside viewModelScope, so both lists are reread 300 ms after
        // the base handling.
        Handler(Looper.getMainLooper()).postDelayed({
            reloadBookmarks()
            reloadHighlights()
        }, 300L)
    }

    override fun loadThumbnail(highlight: PageInfo, target: ImageView) {
        // Nothing is loaded if init state, library or issue is missing, and the target is cleared.
        val issue = App.getInstance().coreData?.pdfPlaces?.findIssue(highlight.leftMargin)
        if (issue != null)
            loadCover(issue, target)
        else target.setImageDrawable(null)
    }

    override fun getAccessState(highlight: PageInfo): BookmarkAccessState {
        // With loading true, the highlight is deleted, the list is reloaded and the removal's
        // state is returned; otherwise the click use case decides access.
        val accessState = if (loading.value == true) {
            epubUseCases.remove.removeHighlight(highlight).also { reloadHighlights() }
        } else
            epubUseCases.onClick.highlightAccess(highlight)
        return accessState
    }

    override fun prefetch(highlight: PageInfo) {
        epubUseCases.download.openHighlightIssue(highlight)
    }

    override fun getAccessState(bookmark: PageBookmark): BookmarkAccessState {
        val accessState = if (loading.value == true) {
            epubUseCases.remove.removeBookmark(bookmark).also { reloadBookmarks() }
        } else
            epubUseCases.onClick.bookmarkAccess(bookmark)
        return accessState
    }

    override fun prefetch(bookmark: PageBookmark) {
        epubUseCases.download.openBookmarkIssue(bookmark)
    }


    override fun loadThumbnail(bookmark: PageBookmark, target: ImageView) {
        // Same cover lookup as for highlights, but keyed by the bookmark's issueId instead of
        // leftMargin.
        val issue = App.getInstance().coreData?.pdfPlaces?.findIssue(bookmark.issueId)
        if (issue != null)
            loadCover(issue, target)
        else target.setImageDrawable(null)
    }
}
