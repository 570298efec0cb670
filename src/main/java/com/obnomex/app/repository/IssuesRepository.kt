/*
 * Keeps the app's PdfPlaces and a DownloadState for each issue in LiveData, and refreshes both
 * when EventBus events arrive. Loading and state computation run as coroutines in the injected
 * scope on the given dispatcher and publish with postValue, so they can be started from any
 * thread. getStateFor lazily creates one state LiveData per issue and schedules its first
 * computation, and later events recompute only issues already in that map. issuesStateMap is
 * shared between callers and coroutines and is always read or written under its own lock.
 */
package com.obnomex.app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import app.config.GroupInfo
import app.config.Issue
import lib.reader.base.model.issues.IssueDir
import shared.lib.app.config.PdfPlaces
import lib.reader.base.model.issues.IssueDirEvent
import com.obnomex.app.util.DownloadState
import com.obnomex.events.EventBus
import com.obnomex.events.EventListener
import com.obnomex.p4p.core.App
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class IssuesRepository(private val externalScope: CoroutineScope, private val dispatcher: CoroutineDispatcher) : EventListener {

    private val _pdfPlaces = MutableLiveData<PdfPlaces>()
    /**
     * Custom getter: each read builds a new distinctUntilChanged LiveData, and allIssues and
     * groups each build their own chain on top of it.
     */
    val pdfPlaces: LiveData<PdfPlaces> get() = _pdfPlaces.distinctUntilChanged()
    val allIssues: LiveData<List<Issue>> get() = pdfPlaces.map { it.allDocs }
    val groups: LiveData<List<GroupInfo>> get() = pdfPlaces.map { it.groups }

    /**
     * Only issues ever passed to getStateFor become keys, and nothing here removes them.
     */
    private val issuesStateMap = HashMap<Issue, MutableLiveData<DownloadState>>()

    init {
        reloadPdfPlaces()
        EventBus.register("evAppInitDone", this);
        EventBus.register("evDocAccessUpdated", this);
        EventBus.register("evIssueDirUpdate", this);
    }

    fun getStateFor(issue: Issue): MutableLiveData<DownloadState> {
        return synchronized(issuesStateMap) { issuesStateMap[issue]?.let {
            it
        } ?: run {
            //create new state and store it
            val state = MutableLiveData<DownloadState>()
            issuesStateMap[issue] = state
            // Called while this thread holds the lock, and the launched coroutine takes the same
            // lock, so it can look up the new entry only after this block returns.
            updateState(issue)
            state
        }
        }
    }

    private fun determineState(issue: Issue?): DownloadState {
        if (issue == null) return DownloadState.NO_ACCESS
        if (!issue.hasAccess()) return DownloadState.NO_ACCESS
        val download = issue.download ?: return DownloadState.DOWNLOADABLE
        return when (download.state()) {
            // A finished download with a pending update reports UPDATE_AVAILABLE, otherwise
            // DOWNLOADED; any state value not listed here maps to UNDEFINED.
            IssueDir.STATE_COMPLETE -> issue.update?.let { DownloadState.UPDATE_AVAILABLE } ?: DownloadState.DOWNLOADED
            IssueDir.STATE_DOWNLOADING -> DownloadState.DOWNLOADING
            IssueDir.STATE_PARTIAL -> DownloadState.PARTIAL_DOWNLOADED
            IssueDir.STATE_QUEUED -> DownloadState.DOWNLOAD_QUEUED
            IssueDir.STATE_NONE -> DownloadState.DOWNLOADABLE
            else -> DownloadState.UNDEFINED
        }
    }

    private fun reloadPdfPlaces() = externalScope.launch(dispatcher) {
        // If the app, its coreData or pdfPlaces is null, nothing is posted and observers keep the
        // last value.
        App.get()?.coreData?.pdfPlaces?.let {
            _pdfPlaces.postValue(it)
        }
    }

    private fun updateState(issue: Issue) = externalScope.launch(dispatcher) {
        synchronized(issuesStateMap) { issuesStateMap[issue] }?.postValue(determineState(issue))
    }

    private fun updateAllStates() {
        // Keys are copied under the lock so that the per-issue launches run without holding it.
        synchronized(issuesStateMap) { issuesStateMap.keys.toList() }.forEach { updateState(it) }
    }

    /**
     * Returns true for the three registered events and false otherwise; an evIssueDirUpdate whose
     * data is not an IssueDirEvent, or whose issue is not yet tracked, changes nothing.
     */
    override fun uiEvent(s: String?, o: Any?): Boolean {
        when (s) {
            "evAppInitDone", "evDocAccessUpdated" -> {
                reloadPdfPlaces()
                updateAllStates()
                return true
            }

            "evIssueDirUpdate" -> {
                (o as? IssueDirEvent)?.issueDir?.issue?.let { pdf ->
                    updateState(pdf)
                }
                return true
            }
        }
        return false
    }

}
