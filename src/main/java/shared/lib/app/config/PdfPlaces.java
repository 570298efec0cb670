package shared.lib.app.config;

import com.obnomex.p4p.core.DataSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.config.GroupInfo;
import app.config.Issue;

/** The catalog: the publication groups and all their documents (issues and books). */
public class PdfPlaces implements DataSource.Content {
    private final List<GroupInfo> groups;
    private final List<Issue> allDocs;

    /** Reads the catalog JSON the content server sends: {"groups": [{..., "documents": [...]}]}. */
    public PdfPlaces(JSONObject json) throws JSONException {
        List<GroupInfo> groupList = new ArrayList<>();
        List<Issue> docs = new ArrayList<>();
        JSONArray array = json.getJSONArray("groups");
        for (int i = 0; i < array.length(); i++) {
            GroupInfo group = new GroupInfo(array.getJSONObject(i));
            groupList.add(group);
            docs.addAll(group.getDocuments());
        }
        groups = Collections.unmodifiableList(groupList);
        allDocs = Collections.unmodifiableList(docs);
    }

    public List<GroupInfo> getGroups() {
        return groups;
    }

    public List<Issue> getAllDocs() {
        return allDocs;
    }

    /** The document with [id], null when the catalog has none. */
    public Issue findIssue(int id) {
        for (Issue issue : allDocs) if (issue.getId() == id) return issue;
        return null;
    }

    public GroupInfo findGroup(int id) {
        for (GroupInfo group : groups) if (group.getId() == id) return group;
        return null;
    }
}
