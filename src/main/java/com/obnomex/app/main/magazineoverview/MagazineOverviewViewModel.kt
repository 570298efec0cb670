/*
 * Exposes one magazine group and its issues to an overview screen. The group id from saved state
 * loads the group, the group loads its issues, and those results reach the issues mediator through
 * MagazineOverviewObserver. SortIssuesCoroutine posts a newest-first list into the same mediator.
 * The first issue, the preview slice and the remaining issues are all mapped from that list.
 */
package com.obnomex.app.main.magazineoverview

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.MediatorLiveData
import com.obnomex.app.base.BaseIssueViewModel
import com.obnomex.app.navigation.NavigateToDestinationEvent
import com.obnomex.app.navigation.NavigationManager
import com.obnomex.app.usecases.GroupUseCases
import com.obnomex.app.usecases.IssueUseCases
import delius.klasing.android.R
import app.config.GroupInfo
import app.config.Issue

class MagazineOverviewViewModel(
        private val appNavigator: NavigationManager,
        private val groupUseCases: GroupUseCases,
        private val issueUseCases: IssueUseCases,
        savedStateHandle: SavedStateHandle
) : BaseIssueViewModel(issueUseCases) {

    private val groupId = savedStateHandle.getLiveData<Int>("groupId")
    /**
     * switchMap drops the previous group source whenever the saved-state id changes, so only the
     * latest group is observed.
     */
    private val groupDetail = groupId.switchMap { groupUseCases.getByIdUseCase.getGroupById(it) }
    private val issues = MediatorLiveData<List<Issue>>()
    private val firstIssue = issues.map { issues -> issues.firstOrNull() }

    init {
        issues.addSource(groupDetail.switchMap { groupDetail ->
            issueUseCases.getIssuesFor.issuesForGroup(groupDetail)
        }, MagazineOverviewObserver(this))
    }

    fun getGroupDetail(): LiveData<GroupInfo?> = groupDetail

    fun getFirstIssue(): LiveData<Issue?> = firstIssue

    /**
     * Skips index 0, the first issue, and takes up to the preview count of following issues, with
     * both bounds clamped to the list size. Portrait gives 0, so the list is empty; 5 issues in
     * landscape with orientation 1 give indices 1 and 2; 2 issues with a count of 3 give only
     * index 1.
     */
    fun getPreviewIssues(isLandscape: Boolean, orientation: Int): LiveData<List<Issue>?> {
        return issues.map {
            val previewIssuesCount = if (!isLandscape) 0 else if (orientation == 1) 2 else 3
            when (previewIssuesCount) {
                0 -> emptyList()
                else -> it.subList(if (1 > it.size) it.size else 1, if (previewIssuesCount + 1 > it.size) it.size else previewIssuesCount + 1)
            }
        }
    }

    fun getRemainingIssues(isLandscape: Boolean, orientation: Int): LiveData<List<Issue>?> {
        return issues.map {
            // Uses the same count rule as getPreviewIssues, so it starts right after the preview:
            // with 5 issues and a count of 2 it holds indices 3 and 4, and in portrait it holds
            // everything from index 1.
            val firstListIssuesCount = if (!isLandscape) 0 else if (orientation == 1) 2 else 3
            it.subList(if (firstListIssuesCount + 1 > it.size) it.size else firstListIssuesCount + 1, it.size)
        }
    }

    fun openSearch() {
        val arguments = Bundle()

        val groupId = groupId.value
        if (groupId != null) {
            // When no id is in saved state the key is left out and the destination gets an empty
            // bundle.
            arguments.putInt("TMGS_PDF_GROUP", groupId)
        }

        appNavigator.dispatch(NavigateToDestinationEvent(R.id.action_global_search, arguments))
    }

    // Publishes the issues sorted by date in descending order.
    class SortIssuesCoroutine(private val issues: List<Issue>, private val model: MagazineOverviewViewModel) {

        fun sortIssues() {
            val coroutineIssues = issues.sortedWith(IssueDateComparator())
            model.issues.postValue(coroutineIssues)
        }

        class IssueDateComparator : Comparator<Issue> {
            override fun compare(o1: Issue, o2: Issue): Int {
                // The arguments are swapped so that later dates sort first.
                return compareValues(o2.date, o1.date)
            }
        }
    }
}
