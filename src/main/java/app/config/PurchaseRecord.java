package app.config;

/**
 * One purchase as the app store reports it (product id, transaction, time, store environment),
 * with what it bought once the access policy has matched the product against the catalog: a
 * single issue, a subscription of a group, or a bundle.
 */
public class PurchaseRecord {
    public static final int ENVIRONMENT_LIVE = 0;
    public static final int ENVIRONMENT_PROD = 1;
    public static final int ENVIRONMENT_PREPROD = 2;
    public static final int ENVIRONMENT_STA = 3;

    private final String productId;
    private final String originalProductId;
    private final String transactionId;
    private final long purchaseTime;
    private final int environment;
    private AboProduct product;
    private Issue issue;
    private GroupInfo group;
    private BundleInfo bundle;
    private boolean opened;

    public PurchaseRecord(String productId, String originalProductId, String transactionId, long purchaseTime, int environment) {
        this.productId = productId;
        this.originalProductId = originalProductId;
        this.transactionId = transactionId;
        this.purchaseTime = purchaseTime;
        this.environment = environment;
    }

    /** The store product id bought. */
    public String getProductId() {
        return productId;
    }

    /** The product id as the store first sold it (what consuming the purchase names). */
    public String getOriginalProductId() {
        return originalProductId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /** When it was bought, ms since 1970. */
    public long getPurchaseTime() {
        return purchaseTime;
    }

    /** The store's environment: ENVIRONMENT_LIVE, _PROD, _PREPROD or _STA. */
    public int getEnvironment() {
        return environment;
    }

    /** What the purchase bought: [product] (single issue or subscription) for [issue] / [group], or [bundle]. */
    public void setContent(AboProduct product, Issue issue, GroupInfo group, BundleInfo bundle) {
        this.product = product;
        this.issue = issue;
        this.group = group;
        this.bundle = bundle;
    }

    /** The single issue or subscription bought; null for a bundle or an unknown product. */
    public AboProduct getProduct() {
        return product;
    }

    /** True when the purchase bought content (an issue or a bundle), not a subscription. */
    public boolean isContentPurchase() {
        return issue != null || bundle != null;
    }

    public Issue getIssue() {
        return issue;
    }

    public Issue issue() {
        return issue;
    }

    public GroupInfo getGroup() {
        return group;
    }

    public BundleInfo getBundle() {
        return bundle;
    }

    public boolean isOpened() {
        return opened;
    }

    /** Marks the bought content as opened after the purchase. */
    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    @Override
    public String toString() {
        return "PurchaseRecord{" + productId + " " + transactionId + "}";
    }
}
