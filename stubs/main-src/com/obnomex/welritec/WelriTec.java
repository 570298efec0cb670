/*
 * STAND-IN for the app store's billing library (WelriTec), which cannot be had here. It is compiled
 * into the app in its place. It knows the store's products and their prices from its data
 * (stubs/data/store/products.json, on the class path as welritec/products.json) and answers like a
 * store in which nothing can be bought: every purchase ends RESULT_BILLING_UNAVAILABLE (not bought),
 * restorePurchases() finds no purchase, consume has nothing to consume. Nothing in the app makes it
 * answer otherwise; only a test (src/test) can put a store that completes purchases in its place,
 * through install().
 */
package com.obnomex.welritec;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.obnomex.events.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.config.PriceInfo;
import app.config.PurchaseRecord;

public class WelriTec {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;

    /** Gets the price of a product; [price] is null when the store does not sell it. */
    public interface PriceListener {
        void onPrice(String productId, PriceInfo price);
    }

    /** Gets the end of a purchase: RESULT_OK with the store's record, or another result and null. */
    public interface PurchaseListener {
        void onPurchaseFinished(int result, PurchaseRecord record);
    }

    private static WelriTec instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Map<String, PriceInfo> prices;

    public static synchronized WelriTec get() {
        if (instance == null) instance = new WelriTec();
        return instance;
    }

    /** Puts [store] in place of the store (for tests; the app keeps the stand-in). */
    protected static synchronized void install(WelriTec store) {
        instance = store;
    }

    /** The products the store sells with their prices (its data file). */
    protected synchronized Map<String, PriceInfo> prices() {
        if (prices == null) {
            prices = new HashMap<>();
            try (InputStream in = WelriTec.class.getResourceAsStream("/welritec/products.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while (in != null && (n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                JSONObject data = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
                JSONArray products = data.getJSONArray("products");
                for (int i = 0; i < products.length(); i++) {
                    JSONObject product = products.getJSONObject(i);
                    prices.put(product.getString("productId"), new PriceInfo(product.getDouble("price"), data.optString("currency", "€")));
                }
            } catch (Exception e) {
                prices.clear();
            }
        }
        return prices;
    }

    /** Gives the price of [productId] to [listener], on the main thread, as a store answers later. */
    public void loadPrice(String productId, PriceListener listener) {
        PriceInfo price = prices().get(productId);
        main.post(() -> listener.onPrice(productId, price));
    }

    /** Starts buying [productId] from [activity]; this store ends every purchase not bought. */
    public void purchase(Activity activity, String productId, PurchaseListener listener) {
        int result = prices().containsKey(productId) ? RESULT_BILLING_UNAVAILABLE : RESULT_ITEM_UNAVAILABLE;
        main.post(() -> listener.onPurchaseFinished(result, null));
    }

    /** The purchases the store holds for the user: none here. */
    protected List<PurchaseRecord> purchases() {
        return new ArrayList<>();
    }

    /** Posts "evWelriTecPurchasesRestored" with the user's purchases. */
    public void restorePurchases() {
        List<PurchaseRecord> records = purchases();
        main.post(() -> EventBus.post("evWelriTecPurchasesRestored", records));
    }

    /** Consumes the purchases of [productIds] (they can be bought again), then restores. */
    public void consume(Set<String> productIds) {
        restorePurchases();
    }

    /** Consumes all purchases, then restores. */
    public void consumeAll() {
        restorePurchases();
    }
}
