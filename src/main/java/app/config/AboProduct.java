package app.config;

/**
 * A product the user can buy to read an issue (a single issue or a subscription), known by its
 * store product id. Prices, types and durations belong to the paywall and purchases.
 */
public class AboProduct {
    private final String productId;

    public AboProduct(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
