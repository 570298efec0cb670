package com.obnomex.app.usecases

import com.obnomex.app.engine.policies.IssueActionHandler
import com.obnomex.events.EventListener
import com.obnomex.events.EventManager
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.P4PBaseActivity
import lib.reader.base.model.issues.IssueDirEvent
import com.obnomex.p4p.tmgs.TmgsArticle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Automatically opens an article once its issue is ready.
 *
 * Is directly invoked with the article, listens whether it can be opened after that.
 *
 * Listens to issue directory updates.
 */
class AutoArticleOpenUseCase(
    private val issueActionPolicy: IssueActionHandler,
    private val externalScope: CoroutineScope
) : EventListener {

    /**
     * Only the latest requested article is kept, so a new invoke replaces one still pending.
     */
    private var articleToOpen: TmgsArticle? = null
    private var checkJob: Job? = null

    init {
        EventManager.register("evIssueDirUpdate", this)
    }

    private fun getActivity(): P4PBaseActivity = App.i().p()

    private fun checkIfOpenable(event: IssueDirEvent) {
        // Each directory update waits for the previous check, so every event is evaluated in order.
        val previousJob = checkJob
        checkJob = externalScope.launch(Dispatchers.Default) {
            previousJob?.join()
            val article = articleToOpen
            if (article != null && event.isReady() && event.dir().id() == article.issueId()) {
                open()
            }
        }
    }

    /**
     * Opening uses the current activity, so it switches to the main thread.
     */
    private suspend fun open() = withContext(Dispatchers.Main) {
        articleToOpen?.let {
            issueActionPolicy.open(getActivity(), it.issue(), -1, false, getActivity(), it)
            // Cleared after opening so later updates for the same issue do not open it again.
            articleToOpen = null
        }
    }

    operator fun invoke(tmgsArticle: TmgsArticle) {
        articleToOpen = tmgsArticle
    }

    override fun uiEvent(eventId: String?, data: Any?): Boolean {
        if ("evIssueDirUpdate" == eventId) {
            if (data is IssueDirEvent) {
                checkIfOpenable(data)
            }
            return true
        }
        return false
    }
}
