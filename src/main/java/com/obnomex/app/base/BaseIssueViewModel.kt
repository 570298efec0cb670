/*
 * View model shared by issue rows: it gets each issue's download state and cover through
 * IssueUseCases, and a busy flag switches clicks from opening an issue to removing it.
 */
package com.obnomex.app.base

import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.config.Issue
import com.obnomex.app.usecases.IssueUseCases
import com.obnomex.app.util.DownloadState

open class BaseIssueViewModel(
        private val issueUseCases: IssueUseCases
) : GlideViewModel() {

    /**
     * Starts false; setBusy uses setValue, so it must be called on the main thread.
     */
    private val busy = MutableLiveData(false)

    open val loading: LiveData<Boolean>
        get() = busy

    open fun getIssueState(issue: Issue): LiveData<DownloadState> {
        return issueUseCases.determineState.observeState(issue)
    }

    open fun loadCover(issue: Issue, target: ImageView) {
        // Does nothing until a Glide request manager has been set.
        glide?.let { issueUseCases.loadCover.load(it, issue, target) }
    }

    open fun handleIssueAction(issue: Issue) {
        if (busy.value == true) {
            issueUseCases.remove.remove(issue)
        }
        else {
            issueUseCases.onClick.onIssueClick(issue)
        }
    }

    fun setBusy(isBusy: Boolean) {
        busy.setValue(isBusy)
    }
}
