/*
 * Lets the search policy respond to a tapped search hit by downloading, opening or requesting
 * access to its issue, and supplies the searchable groups and a network check. articleClicked
 * first checks access to the issue, then branches on its download status. The download dialog's
 * positive action starts the download and passes the article to the auto-open use case. The
 * activity property reads the current activity again on each access.
 */
package com.obnomex.app.search

import com.obnomex.app.engine.policies.IssueActionHandler
import com.obnomex.app.usecases.AutoArticleOpenUseCase
import com.obnomex.p4p.core.ActionCaller
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.DialogAction
import com.obnomex.p4p.core.P4PBaseActivity
import com.obnomex.p4p.policies.network.NetworkPolicy
import com.obnomex.p4p.tmgs.TmgsArticle
import com.obnomex.p4p.tmgs.TmgsPolicy
import delius.klasing.android.R
import app.config.GroupInfo

class TmgsArticleHandler(
    private val issueActionPolicy: IssueActionHandler,
    private val networkPolicy: NetworkPolicy,
    private val autoArticleOpenUseCase: AutoArticleOpenUseCase
) : TmgsPolicy() {

    override fun articleClicked(caller: ActionCaller, art: TmgsArticle): Boolean {
        if (isIssueAccessible(art.getIssueReference())) {
            return when (art.getIssue().getDownloadInfo().getStatus()) {
                // issue not downloaded yet
                0 -> {
                    val dialog = App.get().getDialogs().create(R.string.download_missing_issue)
                    dialog.setPositiveButton(R.string.download, object : DialogAction() {
                        override fun execute() {
                            issueActionPolicy.downloadIssue(art.getIssue())
                            autoArticleOpenUseCase.invoke(art)
                        }
                    })
                    dialog.setNegativeButton(R.string.cancel, null)
                    dialog.show()
                    // The dialog does not wait for the user's choice, so false is returned before
                    // any button is pressed.
                    false
                }
                // issue available locally
                3 -> {
                    issueActionPolicy.openIssue(activity, art.getIssue(), -1, false, activity, art)
                    true
                }
                else -> false
            }
        } else {
            // Without access, the request is made and control falls through to the final return
            // false.
            issueActionPolicy.requestIssueAccess(activity, art.getIssue(), null, caller, null)
        }
        return false
    }

    override fun isThemenMonitorActive(): Boolean {
        return false
    }

    override fun showExtendedGroupName(): Boolean {
        return true
    }

    override fun noNetworkForTMGSAction(): Boolean {
        return !networkPolicy.isNetworkAvailable()
    }

    override fun genSearchableGroups(): List<GroupInfo> {
        val groups = App.get()?.getDataManager()?.getCatalog()?.getGroups()
        // A group is kept only if none of its documents is excluded from search, so a group with
        // no documents passes. A null anywhere in the chain gives an empty list. Example: group A
        // with all documents searchable and group B with one excluded document gives just A,
        // sorted ascending by sort key.
        return groups?.filter { group -> group.documents.none { it.isExcludedFromSearch() } }?.sortedWith(GroupDateComparator()) ?: emptyList()
    }

    class GroupDateComparator : Comparator<GroupInfo> {
        override fun compare(o1: GroupInfo, o2: GroupInfo): Int {
            return compareValues(o1.getSortKey(), o2.getSortKey())
        }
    }

    /**
     * Because this may be null, openIssue and requestIssueAccess can receive a null activity. Both
     * activity arguments of openIssue come from the same lookup of the current activity.
     */
    private val activity: P4PBaseActivity?
        get() = App.get().getCurrentActivity()

}
