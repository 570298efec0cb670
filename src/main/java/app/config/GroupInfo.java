package app.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A publication of the catalog (a magazine or a book series) with its documents (issues). Its
 * properties name the kiosk lane it appears in ("SWIMLANE1".."SWIMLANE5").
 */
public class GroupInfo {
    private final int id;
    private final String name;
    private final String shortName;
    private final String title;
    private final int sortKey;
    private final Properties properties;
    private final List<Issue> documents;
    private final List<AboProduct> aboProducts;
    private final PreviewConfig previewConfig;
    private final String releasePeriod;

    /** Settings of a group: the kiosk lane it belongs to. */
    public static final class Properties {
        private final String swimlane;

        Properties(JSONObject json) {
            swimlane = json.optString("swimlane", null);
        }

        public String getSwimlane() {
            return swimlane;
        }
    }

    /** How much of an issue a preview shows: its first previewPages pages. */
    public static final class PreviewConfig {
        private final int previewPages;

        PreviewConfig(int previewPages) {
            this.previewPages = previewPages;
        }

        public Integer getPreviewPages() {
            return previewPages;
        }
    }

    public GroupInfo(JSONObject json) {
        id = json.optInt("id", -1);
        name = json.optString("name", "");
        shortName = json.optString("shortName", name);
        title = json.optString("title", name);
        sortKey = json.optInt("sortKey", 0);
        JSONObject props = json.optJSONObject("properties");
        properties = props == null ? null : new Properties(props);
        List<Issue> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("documents");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject doc = array.optJSONObject(i);
            if (doc == null) continue;
            Issue issue = new Issue(doc, id);
            issue.setGroup(this);
            list.add(issue);
        }
        documents = Collections.unmodifiableList(list);
        List<AboProduct> products = new ArrayList<>();
        JSONArray productArray = json.optJSONArray("products");
        for (int i = 0; productArray != null && i < productArray.length(); i++) {
            JSONObject product = productArray.optJSONObject(i);
            if (product != null) products.add(AboProduct.fromJson(product));
        }
        aboProducts = Collections.unmodifiableList(products);
        previewConfig = json.has("previewPages") ? new PreviewConfig(json.optInt("previewPages")) : null;
        releasePeriod = json.optString("releasePeriod", null);
    }

    public int getId() {
        return id;
    }

    public int getGroupId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getTitle() {
        return title;
    }

    public Integer getSortKey() {
        return sortKey;
    }

    public Properties getProperties() {
        return properties;
    }

    /** The subscriptions of the group ("products": [{"productId", "type", "duration"}]). */
    public List<AboProduct> getAboProducts() {
        return aboProducts;
    }

    /** How previews of the group's issues look; null when the group offers none. */
    public PreviewConfig getPreviewConfig() {
        return previewConfig;
    }

    /** How often the publication appears, as shown on the paywall (e.g. "Monthly"); may be null. */
    public String getReleasePeriod() {
        return releasePeriod;
    }

    /** The group's issues in the catalog's order. */
    public List<Issue> getDocuments() {
        return documents;
    }

    /** The newest issue by publication date (the first listed when dates are equal or missing). */
    public Issue getLatestIssue() {
        Issue latest = null;
        for (Issue issue : documents) {
            if (latest == null || (issue.getPublicationDate() != null
                    && (latest.getPublicationDate() == null || issue.getPublicationDate().after(latest.getPublicationDate()))))
                latest = issue;
        }
        return latest;
    }
}
