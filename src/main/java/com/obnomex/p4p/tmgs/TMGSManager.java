package com.obnomex.p4p.tmgs;

import com.obnomex.p4p.core.App;
import com.obnomex.pdf.PdfReaderConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import app.config.GroupInfo;
import app.config.Issue;

/**
 * The full-text search service: asks the search server (setting SEARCH_SERVER_URL of the settings
 * file the app ships; a system property of the same name wins) for the pages of the issues of
 * some groups that hold a query: GET {url}?groups=10,20&amp;q=... answered by
 * {"hits": [{"issue": 1001, "group": 10, "page": 2, "text": "...", "article": "1001-1"}]} ("article":
 * the page's article, when the issue has articles). The app starts it once with its
 * policy (init); the PDF reader's server search asks the same server.
 */
public class TMGSManager {
    public static final String URL_SETTING = "SEARCH_SERVER_URL";

    private static volatile TMGSManager instance;

    private final TmgsPolicy policy;
    private final String url;

    private TMGSManager(TmgsPolicy policy, String url) {
        this.policy = policy;
        this.url = url;
    }

    /** The running service, null before init. */
    public static TMGSManager get() {
        return instance;
    }

    /** Starts the service with the app's [policy]. */
    public static synchronized void init(TmgsPolicy policy) {
        instance = new TMGSManager(policy, readUrl());
        PdfReaderConfig config = PdfReaderConfig.getInstance();
        if (config.getServerSearchUrl() == null && !instance.url.isEmpty()) config.setServerSearchUrl(instance.url);
    }

    private static String readUrl() {
        String url = System.getProperty(URL_SETTING);
        if (url == null) {
            Properties settings = new Properties();
            try (InputStream in = App.get().getAssets().open("app_settings.properties")) {
                settings.load(in);
            } catch (IOException e) {
                // no settings: no server
            }
            url = settings.getProperty(URL_SETTING, "");
        }
        return url.trim();
    }

    public TmgsPolicy getPolicy() {
        return policy;
    }

    /** The searchable groups that [filter] names, in the policy's order; all of them without a filter. */
    public List<GroupInfo> getGroups(TMGSFilter filter) {
        List<GroupInfo> groups = new ArrayList<>();
        for (GroupInfo group : policy.genSearchableGroups())
            if (filter == null || filter.getPdfGroups().contains(group.getId())) groups.add(group);
        return groups;
    }

    /**
     * Blocking: the hits for [query] in the issues of the groups of [filter], by group (in the
     * policy's order), newest issue first, then by page. Nothing for a blank query.
     */
    public List<TmgsArticle> search(String query, TMGSFilter filter) throws IOException {
        List<GroupInfo> groups = getGroups(filter);
        List<TmgsArticle> articles = new ArrayList<>();
        if (query == null || query.trim().isEmpty() || groups.isEmpty()) return articles;
        if (url.isEmpty()) throw new IOException("no search server set (" + URL_SETTING + ")");
        StringBuilder ids = new StringBuilder();
        for (GroupInfo group : groups) ids.append(ids.length() > 0 ? "," : "").append(group.getId());
        URL request = new URL(url + (url.contains("?") ? "&" : "?") + "groups=" + ids
                + "&q=" + URLEncoder.encode(query.trim(), "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) request.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("search server answered " + connection.getResponseCode());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            JSONArray hits = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8)).optJSONArray("hits");
            for (int i = 0; hits != null && i < hits.length(); i++) {
                JSONObject hit = hits.getJSONObject(i);
                Issue issue = findIssue(groups, hit.optInt("issue", -1));
                if (issue != null && hit.optInt("page", 0) >= 1)
                    articles.add(new TmgsArticle(issue, hit.getInt("page"), hit.optString("text", ""),
                            hit.has("article") ? hit.getString("article") : null));
            }
        } catch (JSONException e) {
            throw new IOException("unreadable search answer", e);
        } finally {
            connection.disconnect();
        }
        articles.sort(Comparator.<TmgsArticle>comparingInt(a -> groups.indexOf(a.getIssue().getGroup()))
                .thenComparing(a -> a.getIssue().getPublicationDate(), Comparator.nullsLast(Comparator.reverseOrder()))
                .thenComparingInt(TmgsArticle::getPage));
        return articles;
    }

    private static Issue findIssue(List<GroupInfo> groups, int id) {
        for (GroupInfo group : groups)
            for (Issue issue : group.getDocuments()) if (issue.getId() == id) return issue;
        return null;
    }
}
