/*
 * Holds the kiosk screen's lane list and routes its actions. Each lane's issues come from the
 * issue use cases. Opening a group, opening an issue and starting a download also go through those
 * use cases, while search goes through the navigation manager. The lane list is filled once at
 * construction and handed out as is.
 */
package com.obnomex.app.main.kiosk

import androidx.lifecycle.LiveData
import app.config.Issue
import com.obnomex.app.base.BaseIssueViewModel
import com.obnomex.app.main.kiosk.model.SwimLane
import com.obnomex.app.main.kiosk.model.SwimLaneType
import com.obnomex.app.navigation.NavigateToDestinationEvent
import com.obnomex.app.navigation.NavigationManager
import com.obnomex.app.usecases.IssueUseCases
import delius.klasing.android.R

class KioskViewModel(
    private val appNavigator: NavigationManager,
    private val issueUseCases: IssueUseCases

): BaseIssueViewModel(issueUseCases) {

    private val swimLanes: MutableList<SwimLane> = mutableListOf()

    init {

        // Lanes are added in display order, and getSwimLanes returns this same list, so this order
        // is the order callers receive.
        swimLanes.add(SwimLane(SwimLaneType.NEW_ISSUES, R.string.new_issues))
        swimLanes.add(SwimLane(SwimLaneType.BICYCLES, R.string.bicycle))
        swimLanes.add(SwimLane(SwimLaneType.WATER_SPORTS, R.string.water_sports))
        swimLanes.add(SwimLane(SwimLaneType.AUTO, R.string.auto))
        swimLanes.add(SwimLane(SwimLaneType.BICYCLES_BOOKS, R.string.bicycle_books_top))
        swimLanes.add(SwimLane(SwimLaneType.WATER_SPORTS_BOOKS, R.string.water_sports_books_top))

    }

    fun getIssues(swimLane: SwimLane): LiveData<List<Issue>> {
        return issueUseCases.getIssuesFor.getSwimlaneIssues(swimLane)
    }

    fun getSwimLanes(): List<SwimLane> {
        return swimLanes
    }

    /** Opens the overview of the publication group with [groupId]. */
    fun openGroup(groupId: Int) {
        issueUseCases.onClick.openGroup(groupId)
    }

    fun openSearch() {
        val navEvent = NavigateToDestinationEvent(R.id.action_global_search)
        appNavigator.dispatch(navEvent)
    }

    override fun handleIssueAction(issue: Issue) {
        // An issue that is already available is opened. Any other issue is passed by its id to the
        // download use case.
        if (issue.isAvailable()) {
            issueUseCases.onClick.open(issue)
        } else {
            issueUseCases.onClick.download(issue.id)
        }
    }

}
