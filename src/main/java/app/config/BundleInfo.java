package app.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shared.lib.app.config.PdfPlaces;

/**
 * A bundle of the catalog: several issues sold together under one store product
 * ({"id", "productId", "name", "slug", "items": [issue ids]}). Its price belongs to purchases.
 */
public class BundleInfo {
    private final int id;
    private final String productId;
    private final String name;
    private final String slug;
    private final List<Integer> itemIds;

    /** One issue of a bundle. */
    public static final class Item {
        private final int itemId;
        private final Issue issue;

        Item(int itemId, Issue issue) {
            this.itemId = itemId;
            this.issue = issue;
        }

        public int itemId() {
            return itemId;
        }

        public Issue getIssue() {
            return issue;
        }
    }

    public BundleInfo(JSONObject json) {
        id = json.optInt("id", -1);
        productId = json.optString("productId", "");
        name = json.optString("name", "");
        slug = json.optString("slug", "");
        List<Integer> ids = new ArrayList<>();
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) ids.add(items.optInt(i));
        itemIds = Collections.unmodifiableList(ids);
    }

    public int getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    /** The bundle's issues that [catalog] lists. */
    public List<Item> getItems(PdfPlaces catalog) {
        List<Item> items = new ArrayList<>();
        for (int itemId : itemIds) {
            Issue issue = catalog.findIssue(itemId);
            if (issue != null) items.add(new Item(itemId, issue));
        }
        return items;
    }
}
