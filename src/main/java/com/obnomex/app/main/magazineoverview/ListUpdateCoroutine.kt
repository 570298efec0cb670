package com.obnomex.app.main.magazineoverview

import app.config.Issue
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The coroutine MagazineOverviewObserver launches for a new list of the group's issues: it sorts
 * them (newest first) into the view model's issues.
 */
class ListUpdateCoroutine(
    private val issues: List<Issue>,
    private val viewModel: MagazineOverviewViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : (CoroutineScope, Continuation<Unit>) -> Any? {

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        MagazineOverviewViewModel.SortIssuesCoroutine(issues, viewModel).sortIssues()
        return Unit
    }
}
