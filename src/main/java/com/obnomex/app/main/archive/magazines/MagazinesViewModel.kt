package com.obnomex.app.main.archive.magazines

import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.config.GroupInfo
import app.config.Issue
import com.obnomex.app.base.BaseIssueViewModel
import com.obnomex.app.usecases.BookmarkUseCases
import com.obnomex.app.usecases.IssueUseCases
import com.obnomex.app.usecases.account.UsedSpaceCalculator
import com.obnomex.app.util.BookmarkAccessState
import com.obnomex.app.util.BookmarkThumbnailLoader
import com.obnomex.app.util.dateComparator
import com.obnomex.app.util.positionComparator
import com.obnomex.app.util.titleComparator
import com.obnomex.events.EventBus
import com.obnomex.events.EventListener
import com.obnomex.p4p.policies.bookmarks.cloud.Bookmark
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lib.reader.base.model.issues.IssueDirEvent

class MagazinesViewModel(
    private val bookmarkUseCases: BookmarkUseCases,
    issueUseCases: IssueUseCases,
    calculateUsedSpace: UsedSpaceCalculator
) : BaseIssueViewModel(issueUseCases),
    BookmarkThumbnailLoader {

    override val scope: CoroutineScope = viewModelScope

    val usedSpace: LiveData<Long> = calculateUsedSpace("pdf")

    private val selectedYear = MutableLiveData<Int?>(null)

    /** The group (publication) of the selected filter tab; null keeps every group. */
    private val selectedGroup = MutableLiveData<Int?>(null)

    /**
     * Set whenever an issue's files come or go (a download completes, an issue is removed): being
     * on the device is what the list and the tabs filter by, so they are made again.
     */
    private val issueFilesChanged = MutableLiveData(Unit)
    private val issueDirListener = object : EventListener {
        override fun uiEvent(eventName: String?, data: Any?): Boolean {
            val type = (data as? IssueDirEvent)?.type
            if (type == IssueDirEvent.Type.COMPLETE || type == IssueDirEvent.Type.REMOVED) issueFilesChanged.value = Unit
            return false
        }
    }.also { EventBus.register("evIssueDirUpdate", it) }

    /** The magazines (PDF issues) the user may read; the books are My books'. */
    private val accessibleIssues = issueFilesChanged.switchMap { issueUseCases.getAccessibleIssues.observeAccessible() }.map { it.filter { issue -> issue.isPdf } }

    /**
     * Re-runs the query only when the year or the group actually changes (or issue files came or
     * went). A null year (group) keeps every available issue.
     */
    val filteredIssues: LiveData<List<Issue>> =
        selectedYear.distinctUntilChanged().switchMap { year ->
            selectedGroup.distinctUntilChanged().switchMap { group ->
                accessibleIssues.map { issues ->
                    issues
                        .filter { it.isAvailable && (year == null || it.year == year) && (group == null || it.groupId == group) }
                        .sortedWith(Comparator { a, b -> compareValues(b.date, a.date) })
                }
            }
        }

    val issues: LiveData<List<GroupInfo>> = accessibleIssues
        .map { issues -> issues.map { issue -> issue.groupInfo }.distinct().filter { it.latestIssue?.isAvailable ?: false }.sortedBy { it.title } }

    val bookmarks: LiveData<List<Bookmark>> = bookmarkUseCases.getAll.observeBookmarks()
        .map({ bookmarks ->
            bookmarks
                // a bookmark of an issue the catalog does not list (yet) has nothing to show
                .filter { it.type != Bookmark.TYPE_EPUB && it.issue != null }
                .sortedWith(titleComparator.then(dateComparator).then(positionComparator))
        })

    fun setSelectedYear(year: Int?) {
        selectedYear.setValue(year)
    }

    fun setSelectedGroup(groupId: Int?) {
        selectedGroup.setValue(groupId)
    }

    override fun onCleared() {
        EventBus.unregister("evIssueDirUpdate", issueDirListener)
    }

    override fun prefetch(bookmark: Bookmark) {
        bookmarkUseCases.download.open(bookmark)
    }

    override fun loadThumbnail(
        bookmark: Bookmark,
        target: ImageView
    ) {
        // Without a glide instance no cover is requested.
        val glide = glide ?: return

        scope.launch {
            bookmarkUseCases.loadCover.load(glide, bookmark, target)
        }
    }

    override fun getAccessState(bookmark: Bookmark): BookmarkAccessState {
        // While loading is true, tapping a bookmark removes it and reports REMOVED instead of
        // opening it.
        return if (loading.value == true) {
            bookmarkUseCases.remove.remove(bookmark).run { BookmarkAccessState.REMOVED }
        } else bookmarkUseCases.onClick.handleClick(bookmark)
    }

}
