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
import com.obnomex.p4p.policies.bookmarks.cloud.Bookmark
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MagazinesViewModel(
    private val bookmarkUseCases: BookmarkUseCases,
    issueUseCases: IssueUseCases,
    calculateUsedSpace: UsedSpaceCalculator
) : BaseIssueViewModel(issueUseCases),
    BookmarkThumbnailLoader {

    override val scope: CoroutineScope = viewModelScope

    val usedSpace: LiveData<Long> = calculateUsedSpace("pdf")

    private val selectedYear = MutableLiveData<Int?>(null)

    /**
     * Re-runs the query only when the year actually changes. A null year keeps every available
     * issue.
     */
    val filteredIssues: LiveData<List<Issue>> =
        selectedYear.distinctUntilChanged().switchMap { year ->
            issueUseCases.getAccessibleIssues().execute().map { issues ->
                issues
                    .filter { it.isAvailable && (year == null || it.year == year) }
                    .sortedWith(Comparator { a, b -> compareValues(b.date, a.date) })
            }
        }

    val issues: LiveData<List<GroupInfo>> = issueUseCases.getAccessibleIssues().execute()
        .map { issues -> issues.map { issue -> issue.groupInfo }.distinct().filter { it.latestIssue?.isAvailable ?: false }.sortedBy { it.title } }

    val bookmarks: LiveData<List<Bookmark>> = bookmarkUseCases.getAllBookmarks().execute()
        .map({ bookmarks ->
            bookmarks
                .filter { it.type != 7 }
                .sortedWith(titleComparator.then(dateComparator).then(positionComparator))
        })

    fun setSelectedYear(year: Int?) {
        selectedYear.setValue(year)
    }

    override fun prefetch(bookmark: Bookmark) {
        bookmarkUseCases.getDownload().execute(bookmark)
    }

    override fun loadThumbnail(
        bookmark: Bookmark,
        target: ImageView
    ) {
        // Without a glide instance no cover is requested.
        val glide = glide ?: return

        scope.launch {
            bookmarkUseCases.getLoadCover().load(glide, bookmark, target)
        }
    }

    override fun getAccessState(bookmark: Bookmark): BookmarkAccessState {
        // While loading is true, tapping a bookmark removes it and reports REMOVED instead of
        // opening it.
        return if (loading.value == true) {
            bookmarkUseCases.getRemove().execute(bookmark).run { BookmarkAccessState.REMOVED }
        } else bookmarkUseCases.getOnClick().execute(bookmark)
    }

}
