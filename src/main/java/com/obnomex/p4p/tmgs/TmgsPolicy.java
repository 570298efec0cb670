package com.obnomex.p4p.tmgs;

import com.obnomex.p4p.core.ActionCaller;

import java.util.List;

import app.config.GroupInfo;
import app.config.Issue;

/** What the app decides for the full-text search (TMGSManager.init): where to search, what a hit does. */
public abstract class TmgsPolicy {

    /** The user picked [art] in the results; true when a reader was opened. */
    public abstract boolean articleClicked(ActionCaller caller, TmgsArticle art);

    /** The groups the search may cover, in the order the results show them. */
    public abstract List<GroupInfo> genSearchableGroups();

    /** True when the search cannot run for want of a network connection. */
    public abstract boolean noNetworkForTMGSAction();

    /** Result rows name the publication with the issue ("Group – issue") instead of the issue title alone. */
    public abstract boolean showExtendedGroupName();

    /** Whether the topic monitor (saved searches) is offered; this search has none to offer. */
    public abstract boolean isThemenMonitorActive();

    /** Whether the user may read [issue] (free, bought or subscribed). */
    public boolean isIssueAccessible(Issue issue) {
        return issue.hasAccess();
    }
}
