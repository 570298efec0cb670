package app.config;

import com.obnomex.events.EventBus;
import com.obnomex.welritec.WelriTec;

import org.json.JSONObject;

/**
 * A product the user can buy to read issues: a single issue or a subscription of a publication,
 * known by its store product id. The catalog gives its type and its duration (months); its price
 * comes from the app store: "--" until loadBilledProductPrice() got it, which then posts
 * "evAboProductSkuLoadingDone" with the product.
 */
public class AboProduct {
    /** Kinds of products; the paywall names the rows of ordinals 1, 3, 7 and 8. */
    public enum Type { UNKNOWN, SINGLE, BUNDLE, MONTHLY, QUARTERLY, HALF_YEARLY, TRIAL, YEARLY, WEEKLY }

    /** The price text while the store has not given the price. */
    public static final String PRICE_NOT_LOADED = "--";

    private final String productId;
    private final Type type;
    private final int duration;
    private volatile PriceInfo priceInfo;

    public AboProduct(String productId) {
        this(productId, Type.UNKNOWN, 0);
    }

    public AboProduct(String productId, Type type, int duration) {
        this.productId = productId;
        this.type = type;
        this.duration = duration;
    }

    /** A product of the catalog: {"productId", "type" (a Type name), "duration" (months)}. */
    public static AboProduct fromJson(JSONObject json) {
        Type type;
        try {
            type = Type.valueOf(json.optString("type", "UNKNOWN"));
        } catch (IllegalArgumentException e) {
            type = Type.UNKNOWN;
        }
        return new AboProduct(json.optString("productId"), type, json.optInt("duration", 0));
    }

    public String getProductId() {
        return productId;
    }

    public Type getType() {
        return type;
    }

    /** The subscription's period in months (0 for a single issue). */
    public int getDuration() {
        return duration;
    }

    /** The store's price; null until loaded. */
    public PriceInfo getPriceInfo() {
        return priceInfo;
    }

    public String getPriceString() {
        PriceInfo price = priceInfo;
        return price == null ? PRICE_NOT_LOADED : price.toString();
    }

    /**
     * Asks the store for the price. When the store knows the product, the price is kept and
     * "evAboProductSkuLoadingDone" is posted with this product; otherwise the price stays "--".
     */
    public void loadBilledProductPrice() {
        WelriTec.get().loadPrice(productId, (id, price) -> {
            if (price == null) return;
            priceInfo = price;
            EventBus.post("evAboProductSkuLoadingDone", this);
        });
    }

    @Override
    public String toString() {
        return "AboProduct{" + productId + " " + type + " " + duration + "}";
    }
}
