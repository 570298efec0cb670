package app.config;

import com.obnomex.events.EventBus;
import com.obnomex.welritec.WelriTec;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shared.lib.app.config.PdfPlaces;

/**
 * A bundle the user can buy at once: several issues under one store product. The bundles data
 * source gives its id, product id, name, slug (which covers the paywall shows) and the ids of its
 * issues; its price comes from the app store (refreshPrice(), then "evBundleSkuLoadingDone").
 */
public class BundleInfo {
    private final int id;
    private final String productId;
    private final String name;
    private final String slug;
    private final List<Integer> itemIds;
    private volatile PriceInfo sku;

    /** One issue of a bundle. */
    public static final class Item {
        private final Issue issue;

        Item(Issue issue) {
            this.issue = issue;
        }

        public int itemId() {
            return issue.getId();
        }

        public Issue getIssue() {
            return issue;
        }
    }

    public BundleInfo(JSONObject json) {
        id = json.optInt("id", -1);
        productId = json.optString("productId");
        name = json.optString("name");
        slug = json.optString("slug");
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

    /** The ids of the bundle's issues. */
    public List<Integer> getItemIds() {
        return itemIds;
    }

    public boolean contains(int issueId) {
        return itemIds.contains(issueId);
    }

    /** The bundle's issues that [places] lists. */
    public List<Item> getItems(PdfPlaces places) {
        List<Item> items = new ArrayList<>();
        for (int itemId : itemIds) {
            Issue issue = places.findIssue(itemId);
            if (issue != null) items.add(new Item(issue));
        }
        return items;
    }

    /** The store's price; null until loaded. */
    public PriceInfo getSku() {
        return sku;
    }

    /** Asks the store for the price; when it has one, "evBundleSkuLoadingDone" is posted with this bundle. */
    public void refreshPrice() {
        WelriTec.get().loadPrice(productId, (id, price) -> {
            if (price == null) return;
            sku = price;
            EventBus.post("evBundleSkuLoadingDone", this);
        });
    }

    @Override
    public String toString() {
        return "BundleInfo{" + id + " " + productId + "}";
    }
}
