package lib.kiosk.core.service.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.obnomex.p4p.core.App;
import com.obnomex.p4p.core.ViewState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.config.GroupInfo;
import app.config.Issue;
import shared.lib.app.config.PdfPlaces;

/**
 * The user's issues: those the user got onto the device (a download adds an issue; removing it
 * from the device takes it out). The ids are kept in the settings file "userIssues".
 */
public class UserIssuesPolicy {
    private static final String KEY_IDS = "userIssueIds";

    private final SharedPreferences prefs;
    private final UserIssuesModel model = new UserIssuesModel();

    public UserIssuesPolicy(Context context) {
        prefs = context.getSharedPreferences("userIssues", Context.MODE_PRIVATE);
    }

    public UserIssuesModel getUserIssuesModel() {
        return model;
    }

    /** Adds [issues] to the user's issues. */
    public void addUserIssues(boolean notify, Issue... issues) {
        UserIssuesModel.Batch batch = model.edit();
        for (Issue issue : issues) batch.addIssue(issue.getId());
        batch.commit(notify);
    }

    /** The ids of the user's issues and the catalog entries for them. */
    public class UserIssuesModel {
        public synchronized Set<Integer> getIssueIds() {
            Set<Integer> ids = new HashSet<>();
            for (String id : prefs.getStringSet(KEY_IDS, new HashSet<>())) ids.add(Integer.valueOf(id));
            return ids;
        }

        public boolean contains(int issueId) {
            return getIssueIds().contains(issueId);
        }

        /**
         * The user's issues the catalog lists, of [group] (all groups when null), only those
         * downloaded completely when [downloadedOnly].
         */
        public List<Issue> getIssues(GroupInfo group, boolean downloadedOnly) {
            List<Issue> result = new ArrayList<>();
            ViewState state = App.get().getViewState();
            PdfPlaces catalog = state == null ? null : state.getPdfPlaces();
            if (catalog == null) return result;
            for (int id : getIssueIds()) {
                Issue issue = catalog.findIssue(id);
                if (issue == null || (group != null && issue.getGroupId() != group.getId())) continue;
                if (!downloadedOnly || issue.getIssueDir().isComplete()) result.add(issue);
            }
            return result;
        }

        public Batch edit() {
            return new Batch();
        }

        /** Changes to the user's issues, written by commit. */
        public class Batch {
            private final Set<Integer> added = new HashSet<>();
            private final Set<Integer> removed = new HashSet<>();

            public Batch addIssue(int issueId) {
                removed.remove(issueId);
                added.add(issueId);
                return this;
            }

            public Batch removeIssue(int issueId) {
                added.remove(issueId);
                removed.add(issueId);
                return this;
            }

            /** Writes the changes ([notify] changes nothing: no part of the app listens for them). */
            public void commit(boolean notify) {
                synchronized (UserIssuesModel.this) {
                    Set<Integer> ids = getIssueIds();
                    ids.addAll(added);
                    ids.removeAll(removed);
                    Set<String> strings = new HashSet<>();
                    for (int id : ids) strings.add(String.valueOf(id));
                    prefs.edit().putStringSet(KEY_IDS, strings).apply();
                }
            }
        }
    }
}
