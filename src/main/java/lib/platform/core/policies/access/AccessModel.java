package lib.platform.core.policies.access;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.config.Issue;
import app.config.PurchaseRecord;

/**
 * What the user holds rights to: one access item per purchase (a single issue or a bundle),
 * subscription, coupon or trial. Kept in a settings file, so access survives restarts.
 */
public class AccessModel {
    private static final String KEY_ITEMS = "accessItems";

    private final SharedPreferences prefs;
    private final List<AccessItem> items = new ArrayList<>();

    /** One right: its kind, the code it came with (product id or coupon code) and what it opens. */
    public static final class AccessItem {
        public static final int KIND_PURCHASE = 0;
        public static final int KIND_SUBSCRIPTION = 1;
        public static final int KIND_COUPON = 2;
        public static final int KIND_PROBE = 3;

        private final int kind;
        private final String code;
        private final String transactionId;
        private final int groupId;
        private final Set<Integer> docIds;

        public AccessItem(int kind, String code, String transactionId, int groupId, Set<Integer> docIds) {
            this.kind = kind;
            this.code = code;
            this.transactionId = transactionId;
            this.groupId = groupId;
            this.docIds = Collections.unmodifiableSet(new HashSet<>(docIds));
        }

        /**
         * The right a store purchase gives: the issue or the bundle's issues bought, or all issues
         * of the subscribed group; null when the purchase is not matched to the catalog.
         */
        public static AccessItem of(PurchaseRecord record) {
            Set<Integer> docs = new HashSet<>();
            if (record.getBundle() != null) {
                docs.addAll(record.getBundle().getItemIds());
            } else if (record.getIssue() != null) {
                docs.add(record.getIssue().getId());
            } else if (record.getGroup() != null) {
                return new AccessItem(KIND_SUBSCRIPTION, record.getProductId(), record.getTransactionId(), record.getGroup().getId(), docs);
            } else {
                return null;
            }
            return new AccessItem(KIND_PURCHASE, record.getProductId(), record.getTransactionId(), -1, docs);
        }

        /** Whether this right opens [issue]. */
        public boolean grants(Issue issue) {
            return docIds.contains(issue.getId()) || (kind != KIND_PURCHASE && groupId != -1 && groupId == issue.getGroupId());
        }

        public boolean isPurchaseAccess() {
            return kind == KIND_PURCHASE;
        }

        public boolean isSubscriptionAccess() {
            return kind == KIND_SUBSCRIPTION;
        }

        public boolean isCouponAccess() {
            return kind == KIND_COUPON;
        }

        public boolean isProbeAccess() {
            return kind == KIND_PROBE;
        }

        /** The product id (purchases, subscriptions) or the coupon code. */
        public String getCode() {
            return code;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public int getGroupId() {
            return groupId;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("kind", kind).put("code", code).put("transactionId", transactionId)
                    .put("groupId", groupId).put("docIds", new JSONArray(docIds));
        }

        static AccessItem fromJson(JSONObject json) {
            Set<Integer> docs = new HashSet<>();
            JSONArray array = json.optJSONArray("docIds");
            for (int i = 0; array != null && i < array.length(); i++) docs.add(array.optInt(i));
            return new AccessItem(json.optInt("kind"), json.optString("code"), json.optString("transactionId", null), json.optInt("groupId", -1), docs);
        }
    }

    /** The model kept in [prefs]. */
    public AccessModel(SharedPreferences prefs) {
        this.prefs = prefs;
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_ITEMS, "[]"));
            for (int i = 0; i < array.length(); i++) items.add(AccessItem.fromJson(array.getJSONObject(i)));
        } catch (JSONException e) {
            items.clear();
        }
    }

    public synchronized List<AccessItem> getAccessItems() {
        return new ArrayList<>(items);
    }

    /** Whether an item opens [issue]. */
    public synchronized boolean grants(Issue issue) {
        for (AccessItem item : items) if (item.grants(issue)) return true;
        return false;
    }

    /** Whether the user holds the product [productId]. */
    public synchronized boolean owns(String productId) {
        for (AccessItem item : items) if (!item.isCouponAccess() && item.getCode().equals(productId)) return true;
        return false;
    }

    /** Adds [item] (an item of the same kind, code and transaction replaces the older one) and saves. */
    public synchronized void add(AccessItem item) {
        for (int i = items.size() - 1; i >= 0; i--) {
            AccessItem old = items.get(i);
            if (old.kind == item.kind && old.code.equals(item.code) && String.valueOf(old.transactionId).equals(String.valueOf(item.transactionId)))
                items.remove(i);
        }
        items.add(item);
        save();
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (AccessItem item : items) array.put(item.toJson());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString(KEY_ITEMS, array.toString()).apply();
    }
}
