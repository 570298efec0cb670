/*
 * Bundles the issue-related use cases a kiosk screen needs into one data class whose members each
 * wrap a repository or policy. The read-side classes turn the repository's LiveData of issues and
 * groups into filtered or ordered lists: accessible issues, a single issue by id, and per-swimlane
 * lists built from app parameters. The action classes open, preview, download or remove issues.
 * PreviewAction and ClickHandler both take an AutoOpen, which records an issue id and opens that
 * issue when a matching "evIssueDirUpdate" event reports a complete directory; AutoOpen registers
 * with EventManager when it is constructed.
 */
package com.obnomex.app.usecases

import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.target.ViewTarget
import com.obnomex.app.engine.policies.CoverImageLoader
import com.obnomex.app.engine.policies.IssueActionHandler
import com.obnomex.app.main.kiosk.model.SwimLane
import com.obnomex.app.main.kiosk.model.SwimLaneType
import com.obnomex.app.navigation.NavigationManager
import com.obnomex.app.repository.AppContentRepository
import com.obnomex.app.repository.IssuesRepository
import com.obnomex.app.util.DescendingKeyComparator
import com.obnomex.app.util.DownloadState
import com.obnomex.events.EventListener
import com.obnomex.events.EventManager
import com.obnomex.p4p.core.App
import delius.klasing.android.R
import app.config.GroupInfo
import app.config.Issue
import lib.reader.base.model.issues.IssueDir
import lib.reader.base.model.issues.IssueDirEvent
import lib.kiosk.core.service.issues.download.controller.IssueDownloadController
import lib.kiosk.core.service.user.UserIssuesPolicy
import org.json.JSONObject

/**
 * Each property is one use case and the class holds no logic of its own; as a data class, its
 * equals and copy work on these nine references.
 */
data class IssueUseCases(
        val loadCover: LoadCover,
        val determineState: StateDeterminer,
        val onClick: ClickHandler,
        val preview: PreviewAction,
        val remove: RemoveAction,
        val autoOpen: AutoOpen,
        val getIssuesFor: SwimlaneIssues,
        val getById: IssueByIdFinder,
        val getAccessibleIssues: AccessibleIssues
) {

    class AccessibleIssues(private val issuesRepository: IssuesRepository) {

        /**
         * Recomputes on every emission of allIssues and keeps only issues whose isAccessible is
         * true, in the repository's order.
         */
        fun observeAccessible(): LiveData<List<Issue>> = issuesRepository.allIssues.map { issues -> issues.filter { it.isAccessible } }

    }

    class IssueByIdFinder(private val issuesRepository: IssuesRepository) {

        /**
         * Emits null when no issue has this id; with duplicate ids, find returns the first one in
         * list order.
         */
        fun findById(id: Int): LiveData<Issue?> = issuesRepository.allIssues.map { issues -> issues.find { issue -> issue.id == id } }
    }

    class SwimlaneIssues(private val appLinksRepository: AppContentRepository,
                         private val issuesRepository: IssuesRepository) {


        /**
         * Yields one entry per group whose latest issue is listed, newest publication date first;
         * the !! cannot fail because the filter already required latestIssue to be non-null.
         */
        private val featuredIssues: LiveData<List<Issue>> =
                issuesRepository.groups.map { groups ->
                    groups
                            .filter { it.latestIssue?.isListed == true }
                            .map { it.latestIssue!! }
                            .sortedByDescending { it.publicationDate }
                }

        /**
         * switchMap resubscribes to the parameters whenever groups change, so each pair carries
         * the newest groups with the newest parameters; nothing is emitted until both sources have
         * a value.
         */
        private val swimlaneData: LiveData<Pair<JSONObject, List<GroupInfo>>> =
                issuesRepository.groups.switchMap { groups ->
                    appLinksRepository.parameters.map { appParameters ->
                        Pair(appParameters, groups.filter { it.latestIssue?.isListed == true })
                    }
                }


        // Orders the lane's groups as listed under "swimlaneSorting"; on any failure the fallback order is used.
        private fun buildSwimlane(swimlane: String, appParameters: JSONObject, swimLaneSource: List<GroupInfo>): List<Issue> {
            return try {
                // A missing or malformed swimlaneSorting entry, or no array under this lane's
                // name, throws here or on the next line, which selects the fallback order in the
                // catch block.
                val appParams = JSONObject(appParameters.optString("swimlaneSorting"))
                val jArray = appParams.getJSONArray(swimlane)
                // ids keeps the configured order and is passed to GroupOrderComparator as the sort
                // key.
                val ids = mutableListOf<Int>()
                for (y in 0 until jArray.length()) {
                    val id = jArray.getInt(y)
                    ids.add(id)
                }


                // Only groups tagged for this lane and named in ids survive; a group of the lane
                // that is absent from ids is dropped, not appended.
                swimLaneSource
                        .filter { g -> g.properties?.swimlane == swimlane }
                        .filter { ids.contains(it.id) } // Only take those defined in extra app params
                        .sortedWith(GroupOrderComparator(ids))
                        .let {
                            // Every group's latest issue comes first, then each group's second
                            // document under DescendingKeyComparator; groups with fewer than two
                            // documents add nothing to the second pass. For groups A and B, the
                            // result is A.latest, B.latest, A.second, B.second.
                            val l = mutableListOf<Issue>()
                            l.addAll(it.mapNotNull { it.latestIssue })
                            l.addAll(it.mapNotNull { g -> g.documents.sortedWith(DescendingKeyComparator()).getOrNull(1) })
                            l
                        }
            } catch (ex: Throwable) {
                // Else use default order
                swimLaneSource
                        .filter { g -> g.properties?.swimlane == swimlane }
                        .mapNotNull { it.latestIssue }
                        .sortedWith(ReverseSizeComparator())
            }

        }

        /**
         * All three lanes derive from the same pair, so any change to groups or parameters
         * rebuilds all three lists.
         */
        private val swimlane1: LiveData<List<Issue>> = swimlaneData.map { (params, groups) -> buildSwimlane("SWIMLANE1", params, groups) }
        private val swimlane2: LiveData<List<Issue>> = swimlaneData.map { (params, groups) -> buildSwimlane("SWIMLANE2", params, groups) }
        private val swimlane3: LiveData<List<Issue>> = swimlaneData.map { (params, groups) -> buildSwimlane("SWIMLANE3", params, groups) }
        /**
         * Lanes 4 and 5 use groups whose latest issue is live instead of listed; a null
         * latestIssue counts as not live.
         */
        private val liveGroups = issuesRepository.groups.map { groups -> groups.filter { g -> g.latestIssue?.isLive ?: false } }
        /**
         * Only the first live group tagged for the lane is used, and all of its documents are
         * returned in the group's own order; if no group matches, the list is empty.
         */
        private val swimlane4: LiveData<List<Issue>> = liveGroups.map { groups -> groups.find { it.properties?.swimlane == "SWIMLANE4" }?.documents ?: listOf() }
        private val swimlane5: LiveData<List<Issue>> = liveGroups.map { groups -> groups.find { it.properties?.swimlane == "SWIMLANE5" }?.documents ?: listOf() }

        /**
         * Each lane type maps to a prebuilt LiveData field, so repeated calls return the same
         * instance rather than a new transformation.
         */
        fun getSwimlaneIssues(swimLane: SwimLane): LiveData<List<Issue>> {
            val lane = swimLane
            return when (lane.type) {
                SwimLaneType.NEW_ISSUES -> featuredIssues
                SwimLaneType.BICYCLES -> swimlane1
                SwimLaneType.WATER_SPORTS -> swimlane2
                SwimLaneType.AUTO -> swimlane3
                SwimLaneType.BICYCLES_BOOKS -> swimlane4
                SwimLaneType.WATER_SPORTS_BOOKS -> swimlane5
            }
        }

        /**
         * A null group yields an empty list on every emission, not all issues.
         */
        fun issuesForGroup(group: GroupInfo?): LiveData<List<Issue>> {
            return issuesRepository.allIssues.map { issues ->
                issues.filter { i -> group != null && i.groupId == group.id }
            }
        }

    }

    // Remembers an issue that should be opened once its directory update event arrives.
    class AutoOpen(private val issueActionPolicy: IssueActionHandler) : EventListener {

        /**
         * -1 means no issue is pending; only one id is held, so a second invoke before the event
         * replaces the first.
         */
        private var issueIdToOpen = -1

        init {
            // Because it registers on construction, events that arrive before any invoke are
            // ignored by the -1 check.
            EventManager.register("evIssueDirUpdate", this)
        }

        operator fun invoke(issue: Issue) {
            issueIdToOpen = issue.id
        }

        /**
         * Returns true for every evIssueDirUpdate event, whether acted on or not, and false for
         * any other name.
         */
        override fun uiEvent(name: String?, payload: Any?): Boolean {
            if (name == "evIssueDirUpdate") {
                if (issueIdToOpen != -1) {
                    // A payload that is not a successful IssueDirEvent for the pending id leaves
                    // the id set, so a later event can still open it.
                    val evt = payload as? IssueDirEvent
                    if (evt != null && evt.isSuccess) {
                        if (evt.issueDir.issueId == issueIdToOpen) {
                            // A complete directory opens in the current activity, if there is one;
                            // an incomplete one goes to handleIssue. Either way the pending id is
                            // then cleared, so each invoke acts at most once.
                            val current = evt.issueDir.isComplete
                            if (current) {
                                App.getInstance().currentActivity?.let { act ->
                                    issueActionPolicy.openIssue(act, evt.issueDir.issue, -1, true, act, null)
                                }
                            } else if (!current) {
                                issueActionPolicy.handleIssue(evt.issueDir.issue, this)
                            }
                            issueIdToOpen = -1
                        }
                    }
                }
                return true
            }
            return false
        }
    }

    class RemoveAction(private val userIssuesPolicy: UserIssuesPolicy) {

        /**
         * Does nothing when the user's issue model is null. The issue is removed in an edit batch,
         * its controller deletes its data, and only then is the batch committed; the cast throws
         * if the controller is not an IssueDownloadController.
         */
        fun remove(issue: Issue) {
            userIssuesPolicy.userIssuesModel?.let { userIssues ->
                val batch = userIssues.edit()
                batch.removeIssue(issue.id)
                (issue.downloadController as IssueDownloadController).delete()
                batch.commit(true)
            }
        }
    }


    class PreviewAction(private val issueActionPolicy: IssueActionHandler,
                        private val autoOpen: AutoOpen) {

        fun preview(issue: Issue) {
            // A complete controller is opened at once; any other state starts a download that
            // opens it later.
            if (App.getInstance().downloadManager.getController(issue).state == IssueDir.STATE_COMPLETE) {
                App.getInstance().currentActivity?.let {
                    issueActionPolicy.openIssue(it, issue, -1, true, it, null)
                }
            } else {
                // The id is recorded before the download starts, so the completion event finds it
                // already pending.
                autoOpen(issue)
                (App.getInstance().downloadManager.getController(issue) as IssueDownloadController).startDownload()
            }

        }
    }

    class ClickHandler(private val issueActionPolicy: IssueActionHandler,
                       private val determineState: StateDeterminer,
                       private val appNavigator: NavigationManager,
                       private val autoOpen: AutoOpen) {

        /**
         * The group id travels to the magazine overview in the bundle under "groupId".
         */
        fun openGroup(groupId: Int) {
            appNavigator.navigateTo(
                    R.id.action_global_magazine_overview,
                    bundleOf("groupId" to groupId)
            )
        }

        fun onIssueClick(issue: Issue): Any? {
            // Reads the LiveData's current value without observing it, so a state that is not yet
            // loaded returns null and the click does nothing.
            val state = determineState.observeState(issue).value ?: return null

            // The caller gets the chosen branch's value: the result of handleIssue or
            // requestIssueAccess, Unit after a download starts, true for a downloaded issue, and
            // Unit for any other state.
            return when (state) {
                DownloadState.DOWNLOADING,
                DownloadState.DOWNLOAD_QUEUED -> {
                    issueActionPolicy.handleIssue(issue, this)
                }

                DownloadState.DOWNLOADABLE,
                DownloadState.PARTIAL_DOWNLOADED -> {
                    // Here the download is started before autoOpen records the id.
                    issueActionPolicy.startDownload(issue)
                    autoOpen(issue)
                }

                DownloadState.DOWNLOADED -> {
                    issueActionPolicy.showIssueDialog(App.getInstance().currentActivity, issue, null, this, null)
                    true
                }

                DownloadState.NO_ACCESS -> {
                    issueActionPolicy.requestIssueAccess(App.getInstance().currentActivity, issue, null, this, null)
                }

                else -> Unit
            }

        }

        /** Opens an issue that is on the device in its reader (the paywall when the user has no access). */
        fun open(issue: Issue): Boolean {
            // With no current activity nothing opens and false is returned; otherwise openIssue's
            // result is passed through.
            val activity = App.getInstance().currentActivity ?: return false
            return issueActionPolicy.openIssue(activity, issue, -1, false, activity, null)
        }

        /**
         * Downloads the issue with [issueId] and opens it when it is there; a paid issue the user
         * has no access to opens the paywall instead.
         */
        fun download(issueId: Int) {
            // Returns silently when the core data, pdfPlaces or the issue is missing.
            val issue = App.getInstance().coreData?.pdfPlaces?.findIssue(issueId) ?: return
            // autoOpen is armed only for issues with access, while the download starts either way.
            if (issue.hasAccess()) autoOpen(issue)
            issueActionPolicy.startDownload(issue)
        }
    }

    class StateDeterminer(private val issuesRepository: IssuesRepository) {

        /**
         * Delegates entirely to the repository; ClickHandler reads only the current value of the
         * returned LiveData.
         */
        fun observeState(issue: Issue): LiveData<DownloadState> = issuesRepository.getStateFor(issue)

    }

    class LoadCover(private val imagesPolicy: CoverImageLoader) {

        /**
         * preferredSize chooses which cover URL the issue returns, and coverVersion is passed
         * along with it; the result is whatever the loader returns, possibly null.
         */
        fun load(glide: RequestManager, issue: Issue, target: ImageView, preferredSize: Boolean = true): ViewTarget<ImageView, android.graphics.drawable.Drawable>? {
            val sizeVariant = issue.getCoverUrl(preferredSize)
            val type = issue.coverVersion
            return imagesPolicy.loadImage(glide, sizeVariant, type, target)
        }
    }

}
